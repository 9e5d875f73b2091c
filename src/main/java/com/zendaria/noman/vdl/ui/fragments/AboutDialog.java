/*
 * Shows the app's name and version in an alert dialog with an OK button that closes it.
 */
package com.zendaria.noman.vdl.ui.fragments;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.zrdev.vidlocker.R;

public class AboutDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String versionName = "";
        try {
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.app_version) + " " + versionName)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /**
     * Takes no arguments, since the name and version are read when the dialog is built.
     */
    public static AboutDialog newInstance() {
        return new AboutDialog();
    }
}
