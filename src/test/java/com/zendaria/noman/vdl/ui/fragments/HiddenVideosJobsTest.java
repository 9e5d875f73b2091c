/*
 * Covers hidden videos as MainActivity and its fragments handle them. The tests open the hidden
 * folder Private, add gallery videos from the media store and lock them into a hidden folder, then
 * play, unhide and delete them, and check relocking when the app is left. setUp turns on relock,
 * pin-on-return and thumbnail hiding in AdManager and clears its open folder. Helpers find rows by
 * their visible text, drive the newest dialog through ShadowDialog.getLatestDialog, and call
 * TestDevice.settle after each action. On disk the tests treat a ".im" suffix under .Vid and
 * .Thumb as the locked form: opening a folder is expected to drop the suffix, and leaving the app
 * is expected to restore it.
 */
package com.zendaria.noman.vdl.ui.fragments;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zendaria.noman.vdl.TestDevice;
import com.zendaria.noman.vdl.dialog.AdManager;
import com.zendaria.noman.vdl.model.Video;
import com.zendaria.noman.vdl.stubs.MediaStoreProvider;
import com.zendaria.noman.vdl.ui.activity.CredentialActivity;
import com.zendaria.noman.vdl.ui.activity.MainActivity;
import com.zendaria.noman.vdl.videolock.VideoFolderHideService;
import com.zendaria.noman.vdl.videolock.VideoThumbnailesHideService;
import com.zrdev.vidlocker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Hidden videos as MainActivity and its fragments join them: add, lock, open, play, unhide, delete, relock. */
@RunWith(RobolectricTestRunner.class)
public class HiddenVideosJobsTest {
    /**
     * Paths relative to external storage for the Private folder's videos and thumbnails.
     */
    private static final String VID = ".ZRVidLock/Private/.Vid";
    private static final String THUMB = ".ZRVidLock/Private/.Thumb";
    /**
     * The controller is kept for lifecycle steps, and activity is reassigned whenever the
     * controller builds a new instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        TestDevice.setUp();
        AdManager lockState = AdManager.getInstance();
        lockState.setRelockEnabled(true);
        lockState.setPinOnReturnEnabled(true);
        lockState.setThumbnailHideEnabled(true);
        lockState.setOpenFolder(null);
    }

    private static File ext(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /** Starts the folder screen and opens the hidden folder "Private". */
    private void openPrivate() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        TestDevice.settle();
        // Folders in the grid are tapped by their displayed name.
        tap(R.id.fragment_hidden_video_gv, "Private");
    }

    /** "Add videos" from the open hidden folder, then the gallery folder "Movies". */
    private void openMovies() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_add_videos);
        TestDevice.settle();
        tap(R.id.hiddenVideosList, "Movies");
    }

    private AdapterView<?> list(int id) {
        return (AdapterView<?>) activity.findViewById(id);
    }

    /** Taps the first row whose text starts with the given word. */
    private void tap(int listId, String word) throws Exception {
        List<String> rows = rows(list(listId));
        for (int i = 0; i < rows.size(); i++) {
            // Adding a space to both sides matches whole first words. For example, "a" matches "a
            // 500 B 00:0:5" and a row that is just "a", but not "abc 1 kB".
            if ((rows.get(i) + " ").startsWith(word + " ")) {
                list(listId).performItemClick(null, i, i);
                TestDevice.settle();
                return;
            }
        }
        // If no row matches, the test fails and the message lists every row's text.
        throw new AssertionError(word + " not in " + rows);
    }

    /** The text of every row, its TextViews joined by spaces. */
    private static List<String> rows(AdapterView<?> list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is inflated fresh with getView, and the trailing space that text() leaves
            // is trimmed off.
            rows.add(text(list.getAdapter().getView(i, null, list)).trim());
        }
        return rows;
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            // A TextView gives its text plus one space, a ViewGroup gives the concatenation of its
            // children, and any other view gives nothing.
            return ((TextView) view).getText() + " ";
        }
        String text = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += text(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }

    /** Lock button, folder chooser (its row folder, or the one it proposes), then Lock. */
    private void lockSelected(String folder) throws Exception {
        activity.findViewById(R.id.imageButtonLockVideo).performClick();
        TestDevice.settle();
        // With a null folder, indexOf returns -1, so no row is clicked and the chooser's proposed
        // folder is accepted.
        choose(folder);
        click(R.id.btn_lock);
    }

    private void choose(String folder) throws Exception {
        AdapterView<?> folders = (AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.ListView);
        // indexOf compares whole row texts, so the folder must be a row's entire text.
        int i = rows(folders).indexOf(folder);
        if (i >= 0) {
            folders.performItemClick(null, i, i);
        }
        click(R.id.btn_ok);
    }

    private void click(int buttonId) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(buttonId).performClick();
        TestDevice.settle();
    }

    /** Checks the radio button of the hidden video with this file name, as shown in the grid. */
    private void select(String name) {
        AdapterView<?> grid = list(R.id.fragment_hidden_video_gv);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Items are matched by the end of their path. Once the folder is open, that path
            // carries no ".im", so "clip.mp4" matches.
            if (((Video) grid.getAdapter().getItem(i)).getPath().endsWith("/" + name)) {
                // The radio button is taken from the child at the same index, which matches only
                // while every row is laid out from position 0.
                grid.getChildAt(i).findViewById(R.id.radioButton).performClick();
            }
        }
    }

    @Test
    public void addVideosFromGalleryFolder() throws Exception {
        File a = TestDevice.putVideo("Movies", "a.mp4", 5000);
        TestDevice.putVideo("Movies", "b.mp4", 65000);
        TestDevice.putVideo("Camera", "c.mp4", 3725000);
        openPrivate();
        shadowOf(activity).clickMenuItem(R.id.action_add_videos);
        TestDevice.settle();
        // Folder rows read as name and count; the video rows below read as name, size and
        // duration.
        assertEquals(Arrays.asList("Camera 1 Videos", "Movies 2 Videos"), rows(list(R.id.hiddenVideosList)));
        tap(R.id.hiddenVideosList, "Movies");
        assertEquals(Arrays.asList("a 500 B 00:0:5", "b 6.3 kB 00:1:5"), rows(list(R.id.hiddenVideosList)));

        tap(R.id.hiddenVideosList, "a");
        // Locking from inside Private with the proposed folder puts the video there as a ".im"
        // file with a matching hidden thumbnail.
        lockSelected(null);

        assertFalse(a.exists());
        assertTrue(ext(VID + "/a.mp4.im").exists());
        assertTrue(ext(THUMB + "/a.png.im").exists());
        // The moved file's media store row is removed, so the gallery no longer lists it.
        Cursor row = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Video.Media.DATA + "=?", new String[]{a.getAbsolutePath()}, null);
        assertEquals(0, row.getCount());
        // The gallery list refreshes to the video left behind.
        assertEquals(Arrays.asList("b 6.3 kB 00:1:5"), rows(list(R.id.hiddenVideosList)));
        assertEquals("Videos hidden", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lockFromAllVideos() throws Exception {
        TestDevice.putVideo("Movies", "a.mp4", 5000);
        File c = TestDevice.putVideo("Camera", "c.mp4", 3725000);
        openPrivate();
        openMovies();
        // The all-videos item lists the videos of every gallery folder in one list.
        shadowOf(activity).clickMenuItem(R.id.item_all_vids);
        TestDevice.settle();
        assertEquals(Arrays.asList("c 363.8 kB 1:2:5", "a 500 B 00:0:5"), rows(list(R.id.hiddenVideosList)));

        tap(R.id.hiddenVideosList, "c");
        // Other is picked instead of the proposed folder, and the video lands in Other/.Vid.
        lockSelected("Other");

        assertFalse(c.exists());
        assertTrue(ext(".ZRVidLock/Other/.Vid/c.mp4.im").exists());
        assertEquals(Arrays.asList("a 500 B 00:0:5"), rows(list(R.id.hiddenVideosList)));
    }

    /** Binds every row of the latest chooser; returns how often that made the list refresh itself. */
    private static int refreshesOnBind() {
        AdapterView<?> folders = (AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.ListView);
        // A one-element array gives the anonymous observer a counter it can change.
        final int[] refreshes = {0};
        folders.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });
        // Binding every row is what would trigger any notifyDataSetChanged that the adapter makes
        // from getView.
        rows(folders);
        return refreshes[0];
    }

    private static boolean checked(String folder) {
        AdapterView<?> folders = (AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.ListView);
        // The row is bound anew, and its radio button shows whether the chooser marks that folder.
        View row = folders.getAdapter().getView(rows(folders).indexOf(folder), null, folders);
        return ((RadioButton) row.findViewById(R.id.radioButton)).isChecked();
    }

    @Test
    public void choosersCheckTheProposedFolderWithoutRefreshing() throws Exception {
        TestDevice.putVideo("Movies", "a.mp4", 5000);
        TestDevice.putVideo(VID, "clip.mp4.im", 5000);
        // Both the preference file and the key are named DefaultUnHideFolder; storing Movies makes
        // the unhide chooser propose that folder.
        RuntimeEnvironment.getApplication().getSharedPreferences("DefaultUnHideFolder", 0).edit()
                .putString("DefaultUnHideFolder", "Movies").commit();
        openPrivate();
        select("clip.mp4");
        activity.findViewById(R.id.fragment_hidden_video_img_btn_unlock_Video).performClick();
        TestDevice.settle();
        // No refresh may happen while the rows are bound, yet the proposed folder must come out
        // checked.
        assertEquals(0, refreshesOnBind());
        assertTrue(checked("Movies"));
        click(R.id.btn_create_new_folder);

        openMovies();
        tap(R.id.hiddenVideosList, "a");
        activity.findViewById(R.id.imageButtonLockVideo).performClick();
        TestDevice.settle();
        assertEquals(0, refreshesOnBind());
        // The lock chooser proposes the folder still open, Private.
        assertTrue(checked("Private"));
        click(R.id.btn_ok);

        // With the hidden root gone the chooser opens empty.
        assertTrue(ext(".ZRVidLock").renameTo(ext(".gone")));
        activity.findViewById(R.id.imageButtonLockVideo).performClick();
        TestDevice.settle();
        assertEquals(Arrays.asList(), rows((AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.ListView)));
    }

    /** The media store, but giving the listed rows (id, path, bucket name), or no cursor while they are null. */
    public static class PlainMediaStore extends MediaStoreProvider {
        /**
         * Static so the test can set the rows before the app queries the provider instance that
         * Robolectric created.
         */
        static Object[][] rows;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (rows == null) {
                // A null cursor stands for a media store that gives no answer at all.
                return null;
            }
            // The columns are the caller's projection, and each row array is added in order, so
            // its length must match that projection or addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    @Test
    public void galleryFoldersKeepBucketlessVideosAndShowAMissingStore() throws Exception {
        // Registered under the authority "media", so the app's MediaStore queries reach this
        // class.
        Robolectric.setupContentProvider(PlainMediaStore.class, "media");
        // The first video has no bucket; it is still grouped, as a folder with an empty name that
        // shows as "1 Videos".
        PlainMediaStore.rows = new Object[][]{{1, "/sdcard/x.mp4", null}, {2, "/sdcard/Movies/a.mp4", "Movies"}};
        openPrivate();
        shadowOf(activity).clickMenuItem(R.id.action_add_videos);
        TestDevice.settle();
        assertEquals(Arrays.asList("1 Videos", "Movies 1 Videos"), rows(list(R.id.hiddenVideosList)));

        // With no cursor, the progress bar must hide and the list stay empty, and exactly one
        // toast reports it.
        PlainMediaStore.rows = null;
        openPrivate();
        shadowOf(activity).clickMenuItem(R.id.action_add_videos);
        TestDevice.settle();
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_hidden_video_pbar).getVisibility());
        assertEquals(0, list(R.id.hiddenVideosList).getAdapter().getCount());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void videoSortDialogAnswersTheScreenRecreatedUnderIt() throws Exception {
        TestDevice.putVideo("Movies", "a.mp4", 5000);
        TestDevice.putVideo("Movies", "b.mp4", 65000);
        openPrivate();
        openMovies();
        shadowOf(activity).clickMenuItem(R.id.action_sort);
        // Recreating with the sort dialog open makes a new activity, which is why activity is read
        // from the controller again.
        controller.recreate();
        activity = controller.get();
        TestDevice.settle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Dialog");
        ((AdapterView<?>) dialog.getView().findViewById(R.id.listItemChoose)).performItemClick(null, 6, 6); // size, largest first
        TestDevice.settle();
        assertEquals(Arrays.asList("b 6.3 kB 00:1:5", "a 500 B 00:0:5"), rows(list(R.id.hiddenVideosList)));
    }

    @Test
    public void openFolderAndPlay() throws Exception {
        TestDevice.putVideo(VID, "clip.mp4.im", 5000);
        openPrivate();
        File viewable = ext(VID + "/clip.mp4");
        // Opening the folder stripped ".im", so the file on disk is now the playable one.
        assertArrayEquals(new String[]{"clip.mp4"}, ext(VID).list());

        list(R.id.fragment_hidden_video_gv).getChildAt(0).findViewById(R.id.btn_play).performClick();
        // The play intent asks for a viewer of the plain file with a video MIME type.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(viewable), play.getData());
        assertEquals("video/*", play.getType());

        // Back from the player: no lock screen; leaving the app afterwards relocks the folder.
        controller.pause().stop().restart().resume();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Services started earlier are cleared, so the next one seen must come from leaving the
        // app.
        shadowOf(activity).clearStartedServices();
        controller.pause().stop();
        assertEquals(VideoFolderHideService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void unhideSelected() throws Exception {
        TestDevice.putVideo(VID, "clip.mp4.im", 5000);
        TestDevice.putVideo(VID, "other.mp4", 5000); // left viewable: its frame can be read
        TestDevice.putVideo(THUMB, "clip.png.im", 5000);
        ext("Movies").mkdirs();
        openPrivate();
        select("clip.mp4");
        activity.findViewById(R.id.fragment_hidden_video_img_btn_unlock_Video).performClick();
        TestDevice.settle();
        // Unhiding moves the file into the chosen gallery folder Movies.
        choose("Movies");

        assertArrayEquals(new String[]{"other.mp4"}, ext(VID).list());
        // The unhidden video's thumbnail is gone and a hidden thumbnail for other.mp4 has taken
        // its place.
        assertArrayEquals(new String[]{"other.png.im"}, ext(THUMB).list());
        assertTrue(ext("Movies/clip.mp4").exists());
        assertEquals("Videos unhidden", ShadowToast.getTextOfLatestToast());

        // Added back from the gallery, it goes to the folder still open, not to the one unhidden to.
        openMovies();
        tap(R.id.hiddenVideosList, "clip");
        lockSelected(null);
        assertTrue(ext(VID + "/clip.mp4.im").exists());
    }

    @Test
    public void deleteSelected() throws Exception {
        TestDevice.putVideo(VID, "clip.mp4.im", 5000);
        File other = TestDevice.putVideo(VID, "other.mp4", 5000);
        // Both videos start hidden, so opening the folder strips the suffix from both.
        other.renameTo(new File(other.getPath() + ".im"));
        TestDevice.putVideo(THUMB, "clip.png.im", 5000);
        openPrivate();
        select("clip.mp4");
        activity.findViewById(R.id.fragment_hidden_video_img_btn_dlt_video).performClick();
        TestDevice.settle();
        click(R.id.btn_hidden_frg_delete);

        // Only the deleted video leaves .Vid; the other stays in its opened, suffix-free form.
        assertArrayEquals(new String[]{"other.mp4"}, ext(VID).list());
        // The deleted video's cover goes and the video left gives the new one.
        assertArrayEquals(new String[]{"other.png.im"}, ext(THUMB).list());
        assertEquals(1, list(R.id.fragment_hidden_video_gv).getAdapter().getCount());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void relockOnLeaving() throws Exception {
        TestDevice.putVideo(VID, "clip.mp4.im", 5000);
        TestDevice.putVideo(THUMB, "clip.png.im", 5000);
        openPrivate();
        assertArrayEquals(new String[]{"clip.mp4"}, ext(VID).list());
        assertArrayEquals(new String[]{"clip.png"}, ext(THUMB).list());
        shadowOf(activity).clearStartedServices();
        AdManager.getInstance().setThumbnailHideEnabled(true);

        controller.pause().stop();
        Set<String> started = new HashSet<>();
        Intent intent;
        // Each queued service is built and sent one start command (flags 0, start id 1) so its
        // hiding really runs. The loop drains the queue, because one service may start another.
        while ((intent = shadowOf(activity).getNextStartedService()) != null) {
            started.add(intent.getComponent().getClassName());
            Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                    .create().startCommand(0, 1);
        }
        TestDevice.settle();
        assertEquals(new HashSet<>(Arrays.asList(VideoFolderHideService.class.getName(),
                VideoThumbnailesHideService.class.getName())), started);
        // After the services have run, both files carry ".im" again.
        assertArrayEquals(new String[]{"clip.mp4.im"}, ext(VID).list());
        assertArrayEquals(new String[]{"clip.png.im"}, ext(THUMB).list());

        controller.restart();
        // Coming back after leaving goes through the credential screen.
        assertEquals(CredentialActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Holds background loads until the test runs them, as a slow device would. */
    private static PausedExecutorService holdLoads() {
        PausedExecutorService loads = new PausedExecutorService();
        // The override stays in place for the rest of the test, so every later AsyncTask is held
        // until runLoads.
        ShadowPausedAsyncTask.overrideExecutor(loads);
        return loads;
    }

    private static void runLoads(PausedExecutorService loads) throws Exception {
        loads.runAll();
        TestDevice.settle();
    }

    @Test
    public void selectInEmptyFolderAndWhileLoading() throws Exception {
        TestDevice.putVideo(VID, "clip.mp4.im", 5000);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        TestDevice.settle();
        tap(R.id.fragment_hidden_video_gv, "Other"); // holds no videos
        // Selecting in a folder with no videos and then going back must not break the screen.
        activity.findViewById(R.id.fragment_hidden_video_img_btn_select_video).performClick();
        activity.onBackPressed();
        TestDevice.settle();

        PausedExecutorService loads = holdLoads();
        tap(R.id.fragment_hidden_video_gv, "Private");
        // Select is pressed while the folder's load is still held, and the grid must still fill
        // once that load runs.
        activity.findViewById(R.id.fragment_hidden_video_img_btn_select_video).performClick();
        runLoads(loads);
        assertEquals(1, list(R.id.fragment_hidden_video_gv).getAdapter().getCount());
    }

    @Test
    public void selectAllWhileVideosLoad() throws Exception {
        TestDevice.putVideo("Movies", "a.mp4", 5000);
        openPrivate();
        shadowOf(activity).clickMenuItem(R.id.action_add_videos);
        TestDevice.settle();
        PausedExecutorService loads = holdLoads();
        tap(R.id.hiddenVideosList, "Movies");
        // Select all is pressed before the gallery folder's videos have loaded.
        activity.findViewById(R.id.imageButtonSelectAll).performClick();
        runLoads(loads);
        assertEquals(Arrays.asList("a 500 B 00:0:5"), rows(list(R.id.hiddenVideosList)));

        // The all-videos list loads through the same held executor, so select all is pressed
        // mid-load here as well.
        shadowOf(activity).clickMenuItem(R.id.item_all_vids);
        TestDevice.settle();
        activity.findViewById(R.id.imageButtonSelectAll).performClick();
        runLoads(loads);
        assertEquals(Arrays.asList("a 500 B 00:0:5"), rows(list(R.id.hiddenVideosList)));
    }

    @Test
    public void allVideosLoadAgainAfterLeavingMidLoad() throws Exception {
        TestDevice.putVideo("Movies", "a.mp4", 5000);
        openPrivate();
        openMovies();
        PausedExecutorService loads = holdLoads();
        shadowOf(activity).clickMenuItem(R.id.item_all_vids);
        TestDevice.settle();
        // Leaving and returning while the all-videos load is held; the list and progress bar must
        // come right once that load runs.
        controller.pause().stop().restart().resume();
        runLoads(loads);
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_hidden_video_pbar).getVisibility());
        assertEquals(Arrays.asList("a 500 B 00:0:5"), rows(list(R.id.hiddenVideosList)));
    }
}
