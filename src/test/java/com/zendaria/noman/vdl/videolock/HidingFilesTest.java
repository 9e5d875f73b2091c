/*
 * Runs three Robolectric tests of hiding jobs. One starts VideoThumbnailesHideService when this
 * test has made no hidden folders and checks that no thread reports an uncaught exception. The
 * other two show FolderVideosFragment or HiddenVideosFragment in MainActivity and select one
 * video. They then open its confirm dialog, recreate the activity and tap the restored dialog's
 * button, checking that the video is untouched and still listed. show must run before turnAndTap
 * and count, since both read the controller field it sets.
 */
package com.zendaria.noman.vdl.videolock;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.AdapterView;

import com.zendaria.noman.vdl.TestDevice;
import com.zendaria.noman.vdl.ui.activity.MainActivity;
import com.zendaria.noman.vdl.ui.fragments.FolderVideosFragment;
import com.zendaria.noman.vdl.ui.fragments.HiddenVideosFragment;
import com.zrdev.vidlocker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Hiding jobs that outlive their screen or start before the hidden folders exist. */
@RunWith(RobolectricTestRunner.class)
public class HidingFilesTest {
    /**
     * Set by show and read by turnAndTap and count; it stays null in the relock test, which never
     * shows a screen.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        TestDevice.setUp();
    }

    /** Starts MainActivity and shows the fragment in frmContainer, as the folder screens do. */
    private MainActivity show(Fragment fragment, Bundle args) throws Exception {
        // setup() brings the activity to resumed before the fragment transaction, so the commit
        // lands in a live frmContainer.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Arguments go on before the transaction so the fragment holds them from its creation.
        fragment.setArguments(args);
        controller.get().getSupportFragmentManager().beginTransaction().replace(R.id.frmContainer, fragment).commit();
        TestDevice.settle();
        return controller.get();
    }

    /** Turns the device with a dialog open, then taps the restored dialog's button. */
    private void turnAndTap(int buttonId) throws Exception {
        // After recreate, controller.get() returns the new activity instance, which is why count
        // reads through the controller rather than a kept activity reference.
        controller.recreate();
        TestDevice.settle();
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        TestDevice.settle();
    }

    private int count(int listId) {
        return ((AdapterView<?>) controller.get().findViewById(listId)).getAdapter().getCount();
    }

    @Test
    public void relockCoversBeforeAnyFolderExists() throws Exception {
        // Synchronized because the handler may be called from whichever thread crashes.
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Crashes on background threads would otherwise escape the test; here they are recorded
        // and asserted below.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            Robolectric.buildService(VideoThumbnailesHideService.class).create().startCommand(0, 1);
            TestDevice.settle();
        } finally {
            // Restored in finally so later tests get the previous handler even if starting the
            // service throws.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing with an empty list makes a failure print the recorded throwables.
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void lockAfterTurningTheDevice() throws Exception {
        File a = TestDevice.putVideo("Movies", "a.mp4", 5000);
        Bundle args = new Bundle();
        args.putString("Folder", "Private");
        // "Folder" names the hidden folder and "list" carries the paths the screen shows, here
        // only a.mp4.
        args.putStringArrayList("list", new ArrayList<>(Collections.singletonList(a.getAbsolutePath())));
        MainActivity activity = show(new FolderVideosFragment(), args);
        ((AdapterView<?>) activity.findViewById(R.id.hiddenVideosList)).performItemClick(null, 0, 0);
        activity.findViewById(R.id.imageButtonLockVideo).performClick();
        TestDevice.settle();
        // The OK tap leads on to the dialog holding btn_lock, which turnAndTap finds after the
        // turn.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        TestDevice.settle();
        turnAndTap(R.id.btn_lock);
        // The restored screen loaded its list anew, with nothing selected, so nothing is locked.
        assertTrue(a.exists());
        assertEquals(1, count(R.id.hiddenVideosList));
    }

    @Test
    public void deleteAfterTurningTheDevice() throws Exception {
        // The file is put under its .im name, yet the end of the test expects clip.mp4 in this
        // same .Vid folder, so showing the hidden screen is expected to drop the suffix.
        File vid = TestDevice.putVideo(".ZRVidLock/Private/.Vid", "clip.mp4.im", 5000).getParentFile();
        Bundle args = new Bundle();
        args.putString("Folder", "Private");
        MainActivity activity = show(new HiddenVideosFragment(), args);
        AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.fragment_hidden_video_gv);
        // getChildAt(0) needs the grid to have laid out its first cell by now.
        grid.getChildAt(0).findViewById(R.id.radioButton).performClick();
        activity.findViewById(R.id.fragment_hidden_video_img_btn_dlt_video).performClick();
        TestDevice.settle();
        turnAndTap(R.id.btn_hidden_frg_delete);
        // The restored screen loaded its grid anew, with nothing selected, so nothing is deleted.
        assertArrayEquals(new String[]{"clip.mp4"}, vid.list());
        assertEquals(1, count(R.id.fragment_hidden_video_gv));
    }
}
