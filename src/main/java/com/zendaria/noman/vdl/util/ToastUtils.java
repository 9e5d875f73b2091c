/*
 * Shows short toasts; both methods make the same LENGTH_SHORT toast from the given context, so an
 * error toast looks like any other.
 */
package com.zendaria.noman.vdl.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showErrorToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
