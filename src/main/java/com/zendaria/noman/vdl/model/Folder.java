package com.zendaria.noman.vdl.model;

import java.util.Comparator;

/**
 * A folder under ".ZRVidLock": its name, the number of videos in its ".Vid" directory and the
 * path of its thumbnail image, which is null while the folder has none.
 */
public class Folder {

    /**
     * Orders by name without regard to case.
     */
    public static final Comparator<Folder> NAME_COMPARATOR = new Comparator<Folder>() {
        @Override
        public int compare(Folder lhs, Folder rhs) {
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    };

    /**
     * Orders by video count, the smallest first.
     */
    public static final Comparator<Folder> VIDEO_COUNT_COMPARATOR = new Comparator<Folder>() {
        @Override
        public int compare(Folder lhs, Folder rhs) {
            return Integer.compare(lhs.getVideoCount(), rhs.getVideoCount());
        }
    };

    private String name;
    private int videoCount;
    public String thumbnailPath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }
}
