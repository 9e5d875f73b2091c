package com.zendaria.noman.vdl.model;

/**
 * A hidden video file and whether it is selected in the grid.
 */
public class Video {
    private String path;
    public boolean selected;

    public Video(String path, boolean selected) {
        this.path = path;
        this.selected = selected;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }
}
