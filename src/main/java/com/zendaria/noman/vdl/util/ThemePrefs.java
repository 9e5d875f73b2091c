package com.zendaria.noman.vdl.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps int theme values (drawable ids) by key in one preferences file; a key never saved reads
 * as 0.
 */
public class ThemePrefs {

    public static void save(Context context, String key, int value) {
        SharedPreferences pref = context.getSharedPreferences("ThemePrefs", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getThemeValue(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences("ThemePrefs", Activity.MODE_PRIVATE);
        return pref.getInt(key, 0);
    }
}
