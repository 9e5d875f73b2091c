package com.zendaria.noman.vdl.model;

/**
 * One row of a folder chooser: the folder name and whether the row is the one picked.
 */
public class FolderItem {
    private String name;
    public boolean selected;

    public FolderItem(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }
}
