package com.zendaria.noman.vdl.videolock;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zendaria.noman.vdl.listener.LockConfirmListener;
import com.zrdev.vidlocker.R;

/**
 * Asks the user to confirm locking selectedCount videos. Lock dismisses and then calls onLock;
 * Cancel only dismisses.
 */
public class LockVideoDialog extends DialogFragment {

    /**
     * Static fields: the latest newInstance call sets the listener and count for every instance.
     */
    private static LockConfirmListener videoSource;
    private static  int selectedCount;

    public static LockVideoDialog newInstance(LockConfirmListener source, int count) {

        videoSource = source;
        selectedCount = count;
        return new LockVideoDialog();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.video_lock_dialog, container);
        getDialog().setTitle(R.string.dialog_lock_title);

        Button lockbtn = (Button) view.findViewById(R.id.btn_lock);
        Button cancelbtn = (Button) view.findViewById(R.id.btn_cancel);
        TextView txtMessage = (TextView) view.findViewById(R.id.textMessage);
        // For example, a count of 3 shows '3 ' followed by the dialog_lock_message text.
        txtMessage.setText(String.valueOf(selectedCount)+" "+ getString(R.string.dialog_lock_message));

        lockbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Dismissed before onLock, so whatever onLock shows is not under this dialog.
                getDialog().dismiss();


                videoSource.onLock();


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
