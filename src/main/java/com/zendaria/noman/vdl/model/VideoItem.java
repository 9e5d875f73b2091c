package com.zendaria.noman.vdl.model;

import java.io.File;
import java.util.Comparator;

/**
 * A video from the MediaStore, with its title, path, duration and size as display text, and
 * whether it is selected in the list. The comparators order by the real values, each smallest
 * first: title without regard to case, date added, the file's size on disk, and the duration in
 * milliseconds.
 */
public class VideoItem {

    public static final Comparator<VideoItem> NAME_COMPARATOR = new Comparator<VideoItem>() {
        @Override
        public int compare(VideoItem lhs, VideoItem rhs) {
            return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
        }
    };

    /**
     * DATE_ADDED is kept as text (seconds since the epoch), so it is compared as a number.
     */
    public static final Comparator<VideoItem> DATE_COMPARATOR = new Comparator<VideoItem>() {
        @Override
        public int compare(VideoItem lhs, VideoItem rhs) {
            return Long.compare(Long.parseLong(lhs.dateAdded), Long.parseLong(rhs.dateAdded));
        }
    };

    /**
     * The size text is rounded for display, so the file's length is compared instead.
     */
    public static final Comparator<VideoItem> SIZE_COMPARATOR = new Comparator<VideoItem>() {
        @Override
        public int compare(VideoItem lhs, VideoItem rhs) {
            return Long.compare(new File(lhs.getPath()).length(), new File(rhs.getPath()).length());
        }
    };

    public static final Comparator<VideoItem> DURATION_COMPARATOR = new Comparator<VideoItem>() {
        @Override
        public int compare(VideoItem lhs, VideoItem rhs) {
            return Long.compare(lhs.durationMillis, rhs.durationMillis);
        }
    };

    private String title;
    private String path;
    private String duration;
    private String size;
    private String dateAdded;
    private long durationMillis;
    public boolean selected;

    /**
     * mimeType and id are taken as the scanners read them, but nothing uses them, so they are not
     * kept.
     */
    public VideoItem(String title, String path, String duration, String mimeType, String size, String dateAdded,
                     int id, long durationMillis, boolean selected) {
        this.title = title;
        this.path = path;
        this.duration = duration;
        this.size = size;
        this.dateAdded = dateAdded;
        this.durationMillis = durationMillis;
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public String getDuration() {
        return duration;
    }

    public String getSize() {
        return size;
    }

    public boolean isSelected() {
        return selected;
    }
}
