/*
 * Robolectric tests of how HideVideosTask, UnhideVideosTask, VideoFolderHideService and
 * VideoThumbnailesHideService name files under .ZRVidLock/<folder>/.Vid and .Thumb. The expected
 * names show the rule. A hidden video becomes the text before its first dot plus ".mp4.im", and
 * its cover becomes that text plus ".png.im". Unhiding drops ".im". A clash adds "_1" to the base
 * name. Relocking adds ".im" to the videos of the folder AdManager marks as open and to the covers
 * of every folder.
 */
package com.zendaria.noman.vdl.videolock;

import android.app.Activity;
import android.os.Environment;

import com.zendaria.noman.vdl.TestDevice;
import com.zendaria.noman.vdl.dialog.AdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The ".im" names of hidden videos and covers: hide, unhide and relock. */
@RunWith(RobolectricTestRunner.class)
public class ImRenamingTest {

    @Before
    public void setUp() {
        TestDevice.setUp();
        // The open folder lives on the shared AdManager instance, so it is cleared here; without
        // this, a folder opened by an earlier test could leak into the relock checks.
        AdManager.getInstance().setOpenFolder(null);
    }

    /**
     * Relative paths resolve under the external storage root.
     */
    private static File ext(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /**
     * Makes an empty file, creating missing parent folders.
     */
    private static File put(String path) throws Exception {
        File file = ext(path);
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        return file;
    }

    /**
     * A set, because File.list gives no fixed order. list() returns null for a missing folder, so
     * the folder must exist.
     */
    private static HashSet<String> names(String dir) {
        return new HashSet<>(Arrays.asList(ext(dir).list()));
    }

    @Test
    public void hideAndUnhideKeepTheNameBeforeTheFirstDot() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File trip = TestDevice.putVideo("Movies", "trip.part1.mp4", 5000);
        File beach = TestDevice.putVideo("Movies", "beach.mp4", 5000);
        new HideVideosTask(activity, Arrays.asList(trip.getPath(), beach.getPath()), "Trips").execute();
        TestDevice.settle();
        // trip.part1.mp4 keeps only "trip" before the first dot and gains ".mp4.im".
        assertEquals(new HashSet<>(Arrays.asList("trip.mp4.im", "beach.mp4.im")), names(".ZRVidLock/Trips/.Vid"));
        // The first video hidden into the folder gives its cover.
        assertArrayEquals(new String[]{"trip.png.im"}, ext(".ZRVidLock/Trips/.Thumb").list());

        new UnhideVideosTask(activity, Collections.singletonList(ext(".ZRVidLock/Trips/.Vid/trip.mp4.im").getPath()),
                "Restored").execute();
        TestDevice.settle();
        File back = ext("Restored/trip.mp4");
        assertTrue(back.exists());
        // The shadow records the paths passed to MediaScannerConnection.scanFile, so this checks
        // that the restored file was announced.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(back.getAbsolutePath()));
        assertArrayEquals(new String[]{"beach.mp4.im"}, ext(".ZRVidLock/Trips/.Vid").list());
    }

    @Test
    public void relockRenamesTheOpenFolderAndEveryCover() throws Exception {
        put(".ZRVidLock/A/.Vid/trip.mp4");
        put(".ZRVidLock/B/.Vid/sea.mp4");
        put(".ZRVidLock/A/.Thumb/trip.png");
        put(".ZRVidLock/B/.Thumb/sea.png");
        // Other has no .Vid or .Thumb, so both services must pass over a folder missing its
        // subfolders.
        ext(".ZRVidLock/Other").mkdirs();

        // No folder opened: nothing to relock.
        Robolectric.buildService(VideoFolderHideService.class).create().startCommand(0, 1);
        TestDevice.settle();
        assertArrayEquals(new String[]{"trip.mp4"}, ext(".ZRVidLock/A/.Vid").list());

        AdManager.getInstance().setOpenFolder("A");
        Robolectric.buildService(VideoFolderHideService.class).create().startCommand(0, 1);
        Robolectric.buildService(VideoThumbnailesHideService.class).create().startCommand(0, 1);
        TestDevice.settle();
        assertArrayEquals(new String[]{"trip.mp4.im"}, ext(".ZRVidLock/A/.Vid").list());
        // Only the open folder A is relocked; B's video keeps its plain name.
        assertArrayEquals(new String[]{"sea.mp4"}, ext(".ZRVidLock/B/.Vid").list());
        assertArrayEquals(new String[]{"trip.png.im"}, ext(".ZRVidLock/A/.Thumb").list());
        // Covers are relocked in every folder, open or not.
        assertArrayEquals(new String[]{"sea.png.im"}, ext(".ZRVidLock/B/.Thumb").list());
    }

    @Test
    public void videosSharingTheNameBeforeTheFirstDotAreAllKept() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File clip = put("Movies/clip.avi"); // no frame to draw a cover from
        File trip = TestDevice.putVideo("Movies", "trip.mp4", 5000);
        File trip2 = TestDevice.putVideo("Movies", "trip.part2.mp4", 5000);
        new HideVideosTask(activity, Arrays.asList(clip.getPath(), trip.getPath(), trip2.getPath()), "Trips").execute();
        TestDevice.settle();
        assertArrayEquals(new String[0], ext("Movies").list());
        // clip.avi becomes clip.mp4.im, so the extension is always replaced. trip.part2.mp4
        // clashes with trip.mp4 on "trip" and becomes trip_1.mp4.im.
        assertEquals(new HashSet<>(Arrays.asList("clip.mp4.im", "trip.mp4.im", "trip_1.mp4.im")), names(".ZRVidLock/Trips/.Vid"));
        // clip gave no cover, so the first drawable video, trip, gives the folder's only cover.
        assertArrayEquals(new String[]{"trip.png.im"}, ext(".ZRVidLock/Trips/.Thumb").list());

        // A second hidden trip.mp4.im in another folder, so both unhides below aim at
        // Restored/trip.mp4.
        put(".ZRVidLock/Sea/.Vid/trip.mp4.im");
        new UnhideVideosTask(activity, Collections.singletonList(ext(".ZRVidLock/Trips/.Vid/trip.mp4.im").getPath()),
                "Restored").execute();
        new UnhideVideosTask(activity, Collections.singletonList(ext(".ZRVidLock/Sea/.Vid/trip.mp4.im").getPath()),
                "Restored").execute();
        TestDevice.settle();
        // Either unhide may take trip_1.mp4, and comparing as a set accepts both orders.
        assertEquals(new HashSet<>(Arrays.asList("trip.mp4", "trip_1.mp4")), names("Restored"));

        // Relocking an open folder whose files share a name keeps them all.
        put(".ZRVidLock/Sea/.Vid/trip.mp4");
        // trip.avi and trip.mp4 both reduce to trip.mp4.im when relocked, so one of them must take
        // the _1 name.
        put(".ZRVidLock/Sea/.Vid/trip.avi");
        AdManager.getInstance().setOpenFolder("Sea");
        Robolectric.buildService(VideoFolderHideService.class).create().startCommand(0, 1);
        TestDevice.settle();
        assertEquals(new HashSet<>(Arrays.asList("trip.mp4.im", "trip_1.mp4.im")), names(".ZRVidLock/Sea/.Vid"));
    }
}
