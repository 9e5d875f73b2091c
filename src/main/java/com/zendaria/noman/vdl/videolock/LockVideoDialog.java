/*
 * Asks the user to confirm locking a number of selected videos. Lock dismisses the dialog and
 * calls onLock on the target fragment, while Cancel only dismisses it.
 */
package com.zendaria.noman.vdl.videolock;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zendaria.noman.vdl.listener.LockConfirmListener;
import com.zrdev.vidlocker.R;

public class LockVideoDialog extends DialogFragment {

    /**
     * The count goes in the arguments and the listener, a fragment of the same activity, is the
     * target fragment, so both come back when the system restores the dialog.
     */
    public static LockVideoDialog newInstance(LockConfirmListener source, int count) {

        LockVideoDialog dialog = new LockVideoDialog();
        Bundle args = new Bundle();
        args.putInt("count", count);
        dialog.setArguments(args);
        // The cast requires source to be a Fragment; any other LockConfirmListener throws
        // ClassCastException here.
        dialog.setTargetFragment((Fragment) source, 0);
        return dialog;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.video_lock_dialog, container);
        getDialog().setTitle(R.string.dialog_lock_title);

        Button lockbtn = (Button) view.findViewById(R.id.btn_lock);
        Button cancelbtn = (Button) view.findViewById(R.id.btn_cancel);
        TextView txtMessage = (TextView) view.findViewById(R.id.textMessage);
        // The count from the arguments leads the message, so a count of 3 shows '3 ' followed by
        // the dialog_lock_message string.
        txtMessage.setText(String.valueOf(getArguments().getInt("count"))+" "+ getString(R.string.dialog_lock_message));

        lockbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog is dismissed first. The target fragment is then cast back to
                // LockConfirmListener, which holds because newInstance took it as one.
                getDialog().dismiss();


                ((LockConfirmListener) getTargetFragment()).onLock();


            }
        });

        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getDialog().dismiss();
            }
        });


        return view;
    }
}
