package com.zendaria.noman.vdl.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the permission dialog has been shown once; MainActivity and CredentialActivity share the
 * one flag, which defaults to false.
 */
public class LockPrefs {

    public static void setPermissionDialogShown(Context context, boolean shown) {
        SharedPreferences pref = context.getSharedPreferences("isPermissionDialogShown", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isPermissionDialogShown", shown);
        editor.commit();
    }

    public static boolean isPermissionDialogShown(Context context) {
        SharedPreferences pref = context.getSharedPreferences("isPermissionDialogShown", Activity.MODE_PRIVATE);
        return pref.getBoolean("isPermissionDialogShown", false);
    }
}
