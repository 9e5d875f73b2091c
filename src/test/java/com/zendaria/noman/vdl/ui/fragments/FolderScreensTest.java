/*
 * Exercises the folder screens under the hidden root .ZRVidLock on external storage. Each test
 * seeds files through TestDevice, launches MainActivity with start or restart, and drives the
 * action bar menu, row popups, name dialogs, search and the sort dialog. It asserts both the
 * folder names the adapter holds and the folders on disk. setUp turns off relock and pin-on-return
 * in AdManager and clears its interstitial before any activity starts. The GridPreferences flag,
 * written before launch, decides whether FolderGridFragment or FolderListFragment fills
 * frmContainer, and the helpers look up views by id or type so one test body serves both.
 */
package com.zendaria.noman.vdl.ui.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.zendaria.noman.vdl.TestDevice;
import com.zendaria.noman.vdl.dialog.AdManager;
import com.zendaria.noman.vdl.dialog.GridPreferences;
import com.zendaria.noman.vdl.model.Folder;
import com.zendaria.noman.vdl.ui.activity.MainActivity;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The folder screens behind the lock: MainActivity hosting FolderGridFragment or FolderListFragment. */
@RunWith(RobolectricTestRunner.class)
public class FolderScreensTest {
    /**
     * The hidden root; the tests expect the system folders Private and Other to exist here once
     * the screen has started.
     */
    private final File root = new File(Environment.getExternalStorageDirectory(), ".ZRVidLock");
    /**
     * Kept between restart calls so the previous activity can be taken down before the next is
     * built.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        TestDevice.setUp();
        AdManager.getInstance().setRelockEnabled(false);
        AdManager.getInstance().setPinOnReturnEnabled(false);
        AdManager.interstitialAd = null;
    }

    private MainActivity start(boolean grid) throws Exception {
        // The grid flag is written before the activity is built, so MainActivity picks the
        // fragment from it at startup.
        new GridPreferences(RuntimeEnvironment.getApplication()).setShowFolderGrid(grid);
        return restart();
    }

    /** Leaves the running MainActivity, if any, and starts it anew. */
    private MainActivity restart() throws Exception {
        if (controller != null) {
            // pause, stop and destroy are called in lifecycle order, so the old instance goes
            // through its teardown before a second one exists.
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Settling before returning lets callers read the folder list right away.
        TestDevice.settle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.frmContainer);
    }

    private AbsListView folderView() {
        // The grid and list fragments keep their folder view under different ids, so the id is
        // chosen from the fragment's type.
        return (AbsListView) shown().getView().findViewById(
                shown() instanceof FolderGridFragment ? R.id.fragment_hidden_video_gv : R.id.ListView);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        AbsListView view = folderView();
        // While the adapter is still null the loop never runs, and the result is an empty list
        // rather than an exception.
        for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
            names.add(((Folder) view.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static HashSet<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    /**
     * A depth-first, pre-order search that includes the view itself. It returns the first match,
     * or null if no view of that type is in the tree.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The "view as" item of the action bar's menu as the user sees it. */
    private String viewAsTitle() {
        // The first ActionMenuView in the decor view is the action bar's menu, so the title read
        // here is the one currently shown.
        ActionMenuView bar = find(controller.get().getWindow().getDecorView(), ActionMenuView.class);
        return bar.getMenu().findItem(R.id.action_view_as).getTitle().toString();
    }

    private void menu(int id) {
        shadowOf(controller.get()).clickMenuItem(id);
        idle();
    }

    /** Opens the row's "more" popup and picks the item, as a tap on the popup's list does. */
    private void rowMenu(String folder, int itemId) {
        // The row is found as the child at the folder's adapter position, which matches only while
        // every row is laid out starting from position 0.
        folderView().getChildAt(names().indexOf(folder)).findViewById(R.id.image_button_more).performClick();
        idle();
        // The popup opens in a window of its own; the last registered window view is taken as the
        // newest, and its list is searched.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView list = find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The loop does not stop at the first match, so each list item with this id is
            // clicked.
            if (((android.view.MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
    }

    /** Types into the latest name dialog (create or rename) and taps its confirm button. */
    private void enterName(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.activity_email_recover_edt_email)).setText(name);
        dialog.findViewById(R.id.btn_crte).performClick();
        idle();
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void firstStartListsSystemFoldersAndViewAsSwitchesAndPersists() throws Exception {
        TestDevice.putVideo(".ZRVidLock/Other/.Thumb", "a.png.im", 1000);
        start(true);
        assertTrue(new File(root, "Other/.Thumb/a.png").exists()); // hidden thumbnail shown again
        assertTrue(shown() instanceof FolderGridFragment);
        assertEquals("View as List", viewAsTitle());
        // Both system folders are listed and created on the first start, even though only Other
        // had a file seeded.
        assertEquals(set("Private", "Other"), new HashSet<>(names()));
        assertTrue(new File(root, "Private").isDirectory() && new File(root, "Other").isDirectory());

        menu(R.id.action_view_as);
        // The view-as item swaps fragments, and the new fragment loads its folders again before it
        // can be read.
        TestDevice.settle();
        assertTrue(shown() instanceof FolderListFragment);
        assertEquals("View as Grid", viewAsTitle());
        assertEquals(set("Private", "Other"), new HashSet<>(names()));

        // Restarting keeps the list layout, and after one more switch a restart comes back as a
        // grid, so the choice persists in both directions.
        restart();
        assertTrue(shown() instanceof FolderListFragment);
        menu(R.id.action_view_as);
        restart();
        assertTrue(shown() instanceof FolderGridFragment);
        assertEquals(2, names().size());
    }

    @Test
    public void fabCreatesFolder() throws Exception {
        start(true);
        controller.get().findViewById(R.id.action_button).performClick();
        enterName("Trips");
        assertTrue(new File(root, "Trips").isDirectory());
        assertTrue(names().contains("Trips"));
    }

    @Test
    public void createRejectsDuplicateAndEmptyNames() throws Exception {
        start(false);
        View fab = controller.get().findViewById(R.id.action_button);
        fab.performClick();
        enterName("Other");
        // A name that is already taken shows the toast "Folder Exist" and creates nothing.
        assertEquals("Folder Exist", ShadowToast.getTextOfLatestToast());
        fab.performClick();
        enterName("");
        assertEquals("Invalid Name", ShadowToast.getTextOfLatestToast());
        assertEquals(2, names().size());
        // Only Private and Other are on disk, so neither rejected name left a folder behind.
        assertEquals(2, root.list().length);
    }

    @Test
    public void searchFiltersByNameIgnoringCase() throws Exception {
        new File(root, "Trips").mkdirs();
        start(false);
        SearchView search = find(controller.get().getWindow().getDecorView(), SearchView.class);
        search.setIconified(false);
        search.setQuery("T", false);
        // "TR" leaves only Trips, although "T" alone occurs in all three names, so the filter
        // follows the whole current query.
        search.setQuery("TR", false);
        assertEquals(Arrays.asList("Trips"), names());
        // Clearing the query brings back every folder.
        search.setQuery("", false);
        assertEquals(set("Private", "Other", "Trips"), new HashSet<>(names()));
    }

    private void sortBy(int row) {
        menu(R.id.action_sort_by);
        pickSortRow(row);
    }

    /** Taps a row of the open sort dialog. */
    private void pickSortRow(int row) {
        // The sort dialog is found under the tag "Dialog", the same tag the About dialog uses.
        DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("Dialog");
        ListView options = dialog.getView().findViewById(R.id.listItemChoose);
        // The row index is passed as both position and id, with a null view.
        options.performItemClick(null, row, row);
        idle();
    }

    /** Alpha with one video and Other with two, beside the empty Private; shown as a grid. */
    private void startWithFoldersToSort() throws Exception {
        // These seed three folders with different counts: Alpha holds one video, Other two, and
        // Private none.
        TestDevice.putVideo(".ZRVidLock/Alpha/.Vid", "a.mp4.im", 1000);
        TestDevice.putVideo(".ZRVidLock/Other/.Vid", "b.mp4.im", 1000);
        TestDevice.putVideo(".ZRVidLock/Other/.Vid", "c.mp4.im", 1000);
        start(true);
    }

    @Test
    public void sortDialogReordersAndIsReappliedOnNextLoad() throws Exception {
        startWithFoldersToSort();
        sortBy(2); // by count; the ascending order it turns on puts the most videos first, as for hidden videos
        assertEquals(Arrays.asList("Other", "Alpha", "Private"), names());
        // Row 1 orders Alpha, Other, Private.
        sortBy(1);
        assertEquals(Arrays.asList("Alpha", "Other", "Private"), names());
        // Row 5 gives the reverse of row 1's order.
        sortBy(5);
        assertEquals(Arrays.asList("Private", "Other", "Alpha"), names());

        // The last choice is applied again when a new activity loads the folders.
        restart();
        assertEquals(Arrays.asList("Private", "Other", "Alpha"), names());
    }

    @Test
    public void sortDialogAnswersTheScreenRecreatedUnderIt() throws Exception {
        startWithFoldersToSort();
        menu(R.id.action_sort_by);
        // Recreating while the sort dialog is open checks that a row picked afterwards reorders
        // the new activity's list, reached through controller.get().
        controller.recreate();
        TestDevice.settle();
        pickSortRow(2);
        assertEquals(Arrays.asList("Other", "Alpha", "Private"), names());
    }

    @Test
    public void rowMenuEmptiesRenamesAndDeletesFolder() throws Exception {
        TestDevice.putVideo(".ZRVidLock/Trips/.Vid", "a.mp4.im", 1000);
        TestDevice.putVideo(".ZRVidLock/Trips/.Thumb", "a.png", 1000);
        start(true);

        rowMenu("Trips", R.id.action_delete_videos);
        // Emptying keeps the folder itself but leaves .Vid empty and removes .Thumb entirely.
        confirm();
        assertEquals(0, new File(root, "Trips/.Vid").list().length);
        assertFalse(new File(root, "Trips/.Thumb").exists());

        rowMenu("Trips", R.id.action_rename_folder);
        enterName("Travel");
        assertEquals("Folder renamed", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root, "Travel").isDirectory() && !new File(root, "Trips").exists());
        assertTrue(names().contains("Travel"));

        rowMenu("Travel", R.id.action_delete_folder);
        confirm();
        assertFalse(new File(root, "Travel").exists());
        assertEquals(set("Private", "Other"), new HashSet<>(names()));
    }

    @Test
    public void systemFoldersAndTakenNamesAreRefused() throws Exception {
        new File(root, "Trips").mkdirs();
        start(false);
        // Private and Other only produce a refusal toast when renamed or deleted; no name or
        // confirm dialog is used here.
        rowMenu("Private", R.id.action_rename_folder);
        assertEquals("A system folder cannot be renamed", ShadowToast.getTextOfLatestToast());
        rowMenu("Other", R.id.action_delete_folder);
        assertEquals("A system folder cannot be deleted", ShadowToast.getTextOfLatestToast());
        rowMenu("Trips", R.id.action_rename_folder);
        enterName("Private");
        assertEquals("Folder Exist", ShadowToast.getTextOfLatestToast());
        rowMenu("Trips", R.id.action_rename_folder);
        enterName("");
        assertEquals("Invalid Name", ShadowToast.getTextOfLatestToast());
        // After all four refusals the disk still holds exactly the three original folders.
        assertEquals(set("Private", "Other", "Trips"), new HashSet<>(Arrays.asList(root.list())));
    }

    @Test
    public void folderMenuOpensAboutHelpAndStartsStoreAndMailIntents() throws Exception {
        MainActivity activity = start(false);
        menu(R.id.action_about);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Dialog") instanceof AboutDialog);
        menu(R.id.action_help);
        assertTrue(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AppHelpDialog")).getDialog().isShowing());

        menu(R.id.action_rate);
        // Rate starts a market details URI built from the app's own package name.
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        menu(R.id.action_more_apps);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://search?q="));
        menu(R.id.action_write_us);
        // Write us starts a chooser whose wrapped intent is an ACTION_SEND.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    private static int icon(ListView steps, int row) {
        // The row is inflated fresh, and the shadow of its image's drawable gives the resource it
        // was created from.
        View view = steps.getAdapter().getView(row, null, steps);
        return shadowOf(((ImageView) view.findViewById(R.id.row_fragment_help_app_img)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void helpShowsEachStepWithItsIcon() throws Exception {
        start(false);
        menu(R.id.action_help);
        DialogFragment help = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("AppHelpDialog");
        ListView steps = help.getView().findViewById(R.id.dialog_fragment_help_app_lv);
        assertEquals(R.drawable.ic_choose_folder_to_hide, icon(steps, 0));
        assertEquals(R.drawable.ic_choose_lock_folder, icon(steps, 3));
    }

    @Test
    public void folderCreatedAfterAnEmptyLoadIsShown() throws Exception {
        // The same steps run once in grid mode and once in list mode.
        for (boolean grid : new boolean[]{true, false}) {
            // While this executor is installed, AsyncTask work waits until runAll, which lets the
            // root be emptied between the start and the load.
            PausedExecutorService loads = new PausedExecutorService();
            ShadowPausedAsyncTask.overrideExecutor(loads);
            start(grid);
            for (File folder : root.listFiles()) {
                folder.delete(); // the root holds no folders when the load lists it
            }
            // The held load now runs and sees an empty root.
            loads.runAll();
            TestDevice.settle();
            controller.get().findViewById(R.id.action_button).performClick();
            enterName("Trips");
            // A folder created after that empty load must still appear; it is the only name
            // listed.
            assertEquals(Arrays.asList("Trips"), names());
        }
    }
}
