package com.zendaria.noman.vdl.model;

/**
 * One step of the help dialog: a line of text and the drawable shown beside it.
 */
public class HelpItem {
    private String title;
    private int iconRes;

    public HelpItem(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }
}
