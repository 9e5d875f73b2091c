/*
 * Shows a preview of the lock screen on one background drawable, with the pin pad laid out and the
 * help button, create-PIN text and app icon hidden. newInstance stores the drawable id under
 * "param1", onCreate reads it into theme, and onActivityCreated builds the views with it. The
 * apply button saves theme under "locker_background_theme" in ThemePrefs, finishes the host
 * activity and starts CredentialActivity.
 */
package com.zendaria.noman.vdl.ui.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendaria.noman.vdl.adapter.PinPadAdapter;
import com.zendaria.noman.vdl.util.ThemePrefs;
import com.zendaria.noman.vdl.ui.activity.CredentialActivity;
import com.zrdev.vidlocker.R;

public class ThemeBackgroundFragment extends Fragment {
    /**
     * Drawable resource id used for the preview background; it stays 0 when the fragment has no
     * arguments.
     */
    private int theme;
    /**
     * Labels in the order the pin pad adapter receives them, ending with DEL, 0 and OK.
     */
    private static final String[] keypadLabels = {"1", "2", "3",
            "4", "5", "6",
            "7", "8", "9",
            "DEL", "0", "OK"};

    public static ThemeBackgroundFragment newInstance(int theme) {
        ThemeBackgroundFragment fragment = new ThemeBackgroundFragment();
        Bundle args = new Bundle();
        // This key must match the one onCreate reads.
        args.putInt("param1", theme);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreate because setupViews looks up every view through
        // getView().
        setupViews();
    }
    private void setupViews() {
        GridView pinpadGrid = (GridView) getView().findViewById(R.id.activity_credential_gv);
        ImageView appIcon=(ImageView)getView().findViewById(R.id.activity_credential_img_app_icon);
        ImageButton helpbtn = (ImageButton) getView().findViewById(R.id.activity_credential_img_btn_help);
        TextView appName = (TextView) getView().findViewById(R.id.activity_credential_tv_app_name);
        TextView createPin = (TextView) getView().findViewById(R.id.activity_credential_tv_create_pin);
        EditText passfield = (EditText) getView().findViewById(R.id.activity_credential_edt_password);
        // Set font
        Typeface myTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DroidSans-Bold.ttf");
        appName.setTypeface(myTypeface);
        helpbtn.setVisibility(View.INVISIBLE);
        createPin.setVisibility(View.INVISIBLE);
        appIcon.setVisibility(View.INVISIBLE);

        // Set pin pad
        PinPadAdapter adapter = new PinPadAdapter(getActivity(), keypadLabels, passfield);
        pinpadGrid.setAdapter(adapter);

        final RelativeLayout rel = (RelativeLayout) getView().findViewById(R.id.rel);
        // Applies the chosen drawable to the root layout of the preview.
        rel.setBackgroundResource(theme);

        getView().findViewById(R.id.frag_lock_theme_btn_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is saved before the host is finished. FLAG_ACTIVITY_CLEAR_TOP removes
                // any activities above an existing CredentialActivity instance.
                ThemePrefs.save(getActivity(), "locker_background_theme", theme);
                getActivity().finish();
                Intent i = new Intent(getActivity(), CredentialActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, theme keeps its default value.
        if (getArguments() != null) {
            theme = getArguments().getInt("param1");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_lock_theme_background, container, false);
    }
}
