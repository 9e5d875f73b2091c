package com.zendaria.noman.vdl.model;

import java.util.List;

/**
 * A gallery folder (a MediaStore bucket) with the paths of its videos.
 */
public class VideoFolder {
    private String name;
    private boolean selected;
    private List<String> videoPaths;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<String> getVideoPaths() {
        return videoPaths;
    }

    public void setVideos(List<String> videoPaths) {
        this.videoPaths = videoPaths;
    }
}
