package com.zendaria.noman.vdl.videolock;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendaria.noman.vdl.ui.fragments.HiddenVideosFragment;
import com.zrdev.vidlocker.R;

/**
 * Confirmation dialog. Delete calls deleteSelectedVideos on the HiddenVideosFragment in
 * frmContainer of the activity the dialog is shown in, then dismisses; Cancel only dismisses.
 */
public class DeleteVideoDialog extends DialogFragment {

    public static DeleteVideoDialog newInstance(Context currentContext) {

        // The fragment is looked up in the dialog's own activity when Delete is tapped, so a
        // dialog the system restores after a rotation finds the new HiddenVideosFragment.
        return new DeleteVideoDialog();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.hidden_frg_video_del_dlg, container);

        view.findViewById(R.id.btn_hidden_frg_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                HiddenVideosFragment fragment = (HiddenVideosFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.frmContainer);
                fragment.deleteSelectedVideos();

                getDialog().dismiss();

            }
        });

        view.findViewById(R.id.btn_hidden_frg_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getDialog().dismiss();
            }
        });

        getDialog().setTitle(R.string.are_u_sure);
        return view;
    }
}
