/*
 * Stores one boolean, whether the video folder grid is shown, in a private SharedPreferences file
 * whose name is the same as its key.
 */
package com.zendaria.noman.vdl.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class GridPreferences {
    private Context context;

    public GridPreferences(Context context) {
        this.context = context;
    }

    public void setShowFolderGrid(boolean isToShow) {
        SharedPreferences pref = context.getSharedPreferences("isToShowVideoFolderGrid", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isToShowVideoFolderGrid", isToShow);
        // commit writes the value synchronously and returns only once the save has finished.
        editor.commit();
    }

    /**
     * Returns true until setShowFolderGrid has stored a value.
     */
    public boolean isShowFolderGrid() {
        SharedPreferences pref = context.getSharedPreferences("isToShowVideoFolderGrid", Activity.MODE_PRIVATE);
        return pref.getBoolean("isToShowVideoFolderGrid", true);
    }
}
