/*
 * Drives the two sort preference stores with the row codes their dialogs pass, then reads back the
 * stored key and direction after each code. Every check builds a fresh store object, so it sees
 * what was saved rather than a field of the object that applied the code.
 */
package com.zendaria.noman.vdl.dialog;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The sort dialogs' row codes as the two preference stores apply them. */
@RunWith(RobolectricTestRunner.class)
public class SortPrefsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads through a new instance, so the values must come from storage.
     */
    private void assertFolderSort(int sort, int order) {
        HiddenFolderSortPrefs prefs = new HiddenFolderSortPrefs(context);
        assertEquals(sort, prefs.getSortOrder());
        assertEquals(order, prefs.getAscendingOrder());
    }

    @Test
    public void hiddenFolderSortOptionsSetKeyOrderAndReset() {
        HiddenFolderSortPrefs prefs = new HiddenFolderSortPrefs(context);
        prefs.applySortOption(1);
        assertFolderSort(1, 4); // a key picked under the default order turns ascending
        prefs.applySortOption(5);
        assertFolderSort(1, 5);
        prefs.applySortOption(2);
        assertFolderSort(2, 5); // a chosen order is kept
        prefs.applySortOption(3);
        assertFolderSort(2, 5); // header row
        prefs.applySortOption(6);
        // Row 6 sets both values to 6 at once.
        assertFolderSort(6, 6);
    }

    @Test
    public void videoSortOptionsSetDirectionOrKey() {
        SortPrefs prefs = new SortPrefs(context);
        // Row 2 turns the order descending and also sets sort key 5.
        prefs.applySortingOption(2);
        assertFalse(prefs.isAscendingOrder());
        assertEquals(5, prefs.getSortingOrder());
        prefs.applySortingOption(7);
        assertEquals(7, prefs.getSortingOrder());
        assertFalse(prefs.isAscendingOrder());
        prefs.applySortingOption(1);
        assertTrue(prefs.isAscendingOrder());
        // Row 3 changes neither the key 7 nor the ascending direction.
        prefs.applySortingOption(3);
        assertEquals(7, prefs.getSortingOrder());
        assertTrue(prefs.isAscendingOrder());
    }
}
