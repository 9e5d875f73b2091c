/*
 * Main screen of the locker. onCreate checks the two permissions in permissions; setupContent runs
 * when both are granted or the explanation dialog was already confirmed once, and otherwise the
 * dialog asks first. setupContent adds a folder grid or folder list fragment, chosen from
 * GridPreferences, and loads ads. Loaded video data arrives through onVideosLoaded and goes to
 * whichever fragment sits in frmContainer. Flags held by the AdManager singleton tie the lifecycle
 * together: back at the root sets relock and PIN-on-return, onStop starts the hide services those
 * flags ask for, and onRestart sends the user to the credential screen.
 */
package com.zendaria.noman.vdl.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zendaria.noman.vdl.dialog.AdManager;
import com.zendaria.noman.vdl.dialog.GridPreferences;
import com.zendaria.noman.vdl.dialog.VideoLoadTask;
import com.zendaria.noman.vdl.model.VideoFolder;
import com.zendaria.noman.vdl.model.VideoItem;
import com.zendaria.noman.vdl.ui.fragments.FolderGridFragment;
import com.zendaria.noman.vdl.ui.fragments.FolderListFragment;
import com.zendaria.noman.vdl.ui.fragments.FolderVideosFragment;
import com.zendaria.noman.vdl.ui.fragments.GalleryFolderFragment;
import com.zendaria.noman.vdl.ui.fragments.AllVideosFragment;
import com.zendaria.noman.vdl.util.LockPrefs;
import com.zendaria.noman.vdl.videolock.VideoFolderHideService;
import com.zendaria.noman.vdl.videolock.VideoThumbnailesHideService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zrdev.vidlocker.R;

import java.util.List;

public class MainActivity extends AppCompatActivity implements VideoLoadTask.Callback {

    /**
     * Set only in loadAd, which runs through setupContent. It stays null while the permission
     * dialog is shown, so the lifecycle methods check for that.
     */
    private AdView adView;
    /**
     * Saved in onCreate for the dialog's click listener, where this would refer to the listener.
     */
    private Context context;
    /**
     * The dialog and the snackbar both request these together under code 100, and startup checks
     * them as a whole.
     */
    private String permissions[] = {
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE

    };

    /**
     * Only one listener is kept: setBackListener replaces it and onDestroy clears it. It is told
     * before each back-stack pop.
     */
    protected BackPressListener backListener;

    public void setBackListener(BackPressListener listener) {
        this.backListener = listener;
    }

    private void setupContent(Bundle savedInstanceState) {

        // On recreation the fragment manager restores the earlier fragment, so adding one here
        // again would stack a second copy in frmContainer.
        if (savedInstanceState == null) {

            GridPreferences preferences = new GridPreferences(this);
            boolean isGrid = preferences.isShowFolderGrid();
            if (isGrid) {

                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.frmContainer, new FolderGridFragment())
                        .commit();
            } else {

                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.frmContainer, new FolderListFragment())
                        .commit();
            }

        }

        // The interstitial shared through AdManager is shown only once it has finished loading;
        // otherwise nothing is shown.
        if (AdManager.getInstance().interstitialAd != null && AdManager.getInstance().interstitialAd.isLoaded()) {
            AdManager.getInstance().interstitialAd.show();
        }

        loadAd();

    }

    private void showPermissionDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(buildPermissionMessage());
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(MainActivity.this, permissions, 100);
                // Recorded once the user confirms, so later launches go to setupContent even if
                // the permissions were refused.
                LockPrefs.setPermissionDialogShown(context, true);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCancelable(false);
        // The message view can be looked up only after show has built the dialog. Setting the text
        // again as SPANNABLE with LinkMovementMethod makes the Privacy Policy URLSpan open on tap.
        TextView textStr = (TextView) dialog.findViewById(android.R.id.message);
        textStr.setMovementMethod(LinkMovementMethod.getInstance());
        textStr.setText(buildPermissionMessage(), TextView.BufferType.SPANNABLE);

    }

    private SpannableStringBuilder buildPermissionMessage() {
        // Each label's span runs from length minus label length up to length, taken right after
        // that label is appended, so it covers just that label; for example 'PERMISSIONS REQUIRED'
        // gets 0 to 20. SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later out of the span.
        SpannableStringBuilder message = new SpannableStringBuilder();

        message.append("PERMISSIONS REQUIRED");
        message.setSpan(new StyleSpan(Typeface.BOLD), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.append("\n");
        message.append("Video Locker access to the following.");
        message.append("\n");
        message.append("\n");
        message.append("Access Accounts");
        message.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), message.length() - "Access Accounts".length(), message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.append("\n");
        message.append("Allowing Video Locker to access your accounts, to send your newly created or forgotten password.");
        message.append("\n");
        message.append("\n");
        message.append("Media & Storage");
        message.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), message.length() - "Media & Storage".length(), message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.append("\n");
        message.append("Allowing Video Locker to access your SD Card to save your hidden videos, and view or play in future.");
        message.append("\n");
        message.append("\n");
        message.append("Privacy Policy");
        URLSpan privacyLink = new URLSpan("http://www.applocker.example/privacy/vdl.html");
        message.setSpan(privacyLink, message.length() - "Privacy Policy".length(), message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return message;

    }

    private void loadAd() {
        // Looked up in activity_main, so loadAd must run after setContentView.
        adView = (AdView) findViewById(R.id.frag_lock_theme_btn_apply);
        AdRequest build = new AdRequest.Builder().build();
        adView.loadAd(build);
    }

    @Override
    public void onVideosLoaded(List<VideoFolder> folderList, List<VideoItem> videoList, List<String> selectedVideos) {


        // The first matching case wins. A non-null folderList picks the folder fragment, videoList
        // alone picks AllVideosFragment, and any selectedVideos picks FolderVideosFragment, which
        // is given videoList. Each cast expects that fragment to be the one in frmContainer at
        // that moment.
        if (folderList != null) {
            GalleryFolderFragment videoFoldersFragment = (GalleryFolderFragment) getSupportFragmentManager().findFragmentById(R.id.frmContainer);
            videoFoldersFragment.showFolders(folderList);

        } else if (videoList != null && selectedVideos == null) {
            AllVideosFragment videoFragment = (AllVideosFragment) getSupportFragmentManager().findFragmentById(R.id
                    .frmContainer);
            videoFragment.showVideos(videoList);

        } else if (selectedVideos != null) {
            FolderVideosFragment unlockFragment = (FolderVideosFragment) getSupportFragmentManager().findFragmentById(R.id.frmContainer);
            unlockFragment.showVideos(videoList);

        }

    }


    /**
     * Counts the granted entries of the argument. When any is missing, it shows an indefinite
     * snackbar at the top whose Allow action requests the field permissions, not the argument,
     * under code 100. With the two permissions here, one granted gives a count of 1 of 2, so the
     * method returns false and shows the snackbar.
     */
    public boolean hasStoragePermissions(Activity activity, String permissions[]) {
        boolean hasAllPermission = true;
        int grantedPermissionCount = 0;
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {

                hasAllPermission = false;


            } else {
                grantedPermissionCount++;
            }
        }

        if (grantedPermissionCount == permissions.length) {
            hasAllPermission = true;
        } else {
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Please allow storage permission", Snackbar.LENGTH_INDEFINITE).setAction("Allow", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityCompat.requestPermissions(MainActivity.this, MainActivity.this.permissions, 100);
                }
            });
            View sbView = snackbar.getView();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sbView.getLayoutParams();
            params.gravity = Gravity.TOP;
            sbView.setLayoutParams(params);
            snackbar.show();

        }

        return hasAllPermission;

    }


    @Override
    public void onBackPressed() {

        // Read before popBackStack, which is asynchronous, so count is the depth before this pop.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count == 0) {
            super.onBackPressed();

            // Set after super finishes the activity. onStop later reads relock to start
            // VideoFolderHideService, and onRestart reads PIN-on-return to show the credential
            // screen.
            AdManager.getInstance().setRelockEnabled(true);
            AdManager.getInstance().setPinOnReturnEnabled(true);

        } else {
            if (backListener != null) {
                // The registered listener hears of the back press before the pop.
                backListener.onBack();
            }
            getSupportFragmentManager().popBackStack();
            // A depth of 1 means the pop returns to the root fragment, so the home-up state is
            // cleared and the launch title comes back.
            if (count == 1) {

                new com.zendaria.noman.vdl.dialog.ActionBarHelper().clearHomeUp(getSupportActionBar(), true);
                getSupportActionBar().setTitle(R.string.app_name_launch);
            } else {
                new com.zendaria.noman.vdl.dialog.ActionBarHelper().setHomeUp(getSupportActionBar(), true);
                if (count == 3) {
                    new com.zendaria.noman.vdl.dialog.ActionBarHelper().setHomeUp(getSupportActionBar(), false);

                }
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;

        // A missing permission still shows the snackbar from hasStoragePermissions. Once the
        // dialog was confirmed, content loads anyway; on a run without permissions where the
        // dialog was never confirmed, the dialog is shown instead of content.
        if (hasStoragePermissions(this, permissions)) {
            setupContent(savedInstanceState);
        } else if (LockPrefs.isPermissionDialogShown(this)) {
            setupContent(savedInstanceState);
        } else {
            showPermissionDialog();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();

        backListener = null;
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 100:

                // Reached with request code 100 from the dialog or the snackbar. When a result
                // came back for each permission asked, the activity finishes and opens
                // CredentialActivity, so the flow goes on from the credential screen.
                if (permissions.length == grantResults.length) {


                    finish();
                    startActivity(new Intent(this, CredentialActivity.class));

                }

                break;
            default:
                break;
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When the PIN-on-return flag is set, coming back from stopped always shows the credential
        // screen on top of this one.
        if (AdManager.getInstance().isPinOnReturnEnabled()) {

            Intent intent = new Intent(this, CredentialActivity.class);
            startActivity(intent);
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Runs on every stop, including when the user leaves for another app. The relock flag set
        // by onBackPressed starts VideoFolderHideService, which renames the open folder's plain
        // videos to .mp4.im.
        if (AdManager.getInstance().isRelockEnabled()) {
            startService(new Intent(this, VideoFolderHideService.class));
        }
        if (AdManager.getInstance().isThumbnailHideEnabled()) {

            // The flag is cleared before the service starts, so each time it is set it triggers
            // one thumbnail-hide run.
            AdManager.getInstance().setThumbnailHideEnabled(false);
            startService(new Intent(this, VideoThumbnailesHideService.class));
        }

    }

    /**
     * Implemented by whatever registers through setBackListener; onBack runs on the main thread
     * from onBackPressed.
     */
    public interface BackPressListener {
        void onBack();

    }

}
