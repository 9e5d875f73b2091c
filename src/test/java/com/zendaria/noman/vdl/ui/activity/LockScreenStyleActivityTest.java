/*
 * Drives the lock screen's style menu end to end. The credential screen's style menu item starts
 * LockScreenStyleActivity, and that activity's sliding tabs are checked against the bg_name string
 * array. A tab click then pages the ViewPager, and the test types on that page's preview keypad.
 * Pressing Apply stores the background under the locker_background_theme key and starts the
 * credential screen again, which must come up showing the chosen background.
 */
package com.zendaria.noman.vdl.ui.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zendaria.noman.vdl.TestDevice;
import com.zendaria.noman.vdl.ui.SlidingTabLayout;
import com.zendaria.noman.vdl.util.ThemePrefs;
import com.zrdev.vidlocker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing a lock-screen background from the lock screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenStyleActivityTest {

    @Test
    public void styleTabsPagesAndApplyChangeLockScreenBackground() {
        TestDevice.setUp();
        CredentialActivity lock = Robolectric.buildActivity(CredentialActivity.class).setup().get();
        CredentialActivityTest.menu(lock, R.id.action_style);
        // The menu click only queues the start; this pops that intent so the style screen below is
        // built from it, extras included.
        Intent open = shadowOf(lock).getNextStartedActivity();
        assertEquals(LockScreenStyleActivity.class.getName(), open.getComponent().getClassName());

        LockScreenStyleActivity style = Robolectric.buildActivity(LockScreenStyleActivity.class, open).setup().get();
        ViewGroup tabs = (ViewGroup) ((SlidingTabLayout) style.findViewById(R.id.sliding_tabs)).getChildAt(0);
        String[] names = style.getResources().getStringArray(R.array.bg_name);
        // Thirteen tabs are expected, and the loop then checks each name of the array against the
        // tab at the same index.
        assertEquals(13, tabs.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) tabs.getChildAt(i)).getText().toString());
        }
        ViewPager pager = style.findViewById(R.id.viewpager);
        // The third tab is "Default", the lock screen's own background; the fourth shows a change.
        tabs.getChildAt(3).performClick();
        // The tab click posts its page change to the main looper, so the looper must be idled
        // before the pager's position is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(3, pager.getCurrentItem());

        // This is the tag a FragmentPagerAdapter registers its page under, here the page at
        // position 3 of the viewpager.
        Fragment page = style.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":3");
        assertEquals(R.drawable.layout_gradient_indigo_dark,
                shadowOf(page.getView().findViewById(R.id.rel).getBackground()).getCreatedFromResId());
        // The preview's keypad types the labels "1", "0" and "2"; DEL then takes the last one off.
        GridView pad = page.getView().findViewById(R.id.activity_credential_gv);
        for (int key : new int[]{0, 10, 1, 9}) {
            // getView with a null convertView inflates a fresh row, so each click goes through the
            // listener the adapter binds, not through an on-screen child.
            pad.getAdapter().getView(key, null, pad).findViewById(R.id.btn).performClick();
        }
        assertEquals("10", ((TextView) page.getView().findViewById(R.id.activity_credential_edt_password)).getText().toString());
        page.getView().findViewById(R.id.frag_lock_theme_btn_apply).performClick();
        assertEquals(R.drawable.layout_gradient_indigo_dark, ThemePrefs.getThemeValue(style, "locker_background_theme"));
        // Apply both stores the value and finishes the style screen.
        assertTrue(style.isFinishing());

        // The intent started on apply is used to build a new credential screen, so the background
        // check below sees what that screen loads from the stored preference.
        Intent back = shadowOf(style).getNextStartedActivity();
        CredentialActivity restarted = Robolectric.buildActivity(CredentialActivity.class, back).setup().get();
        assertEquals(R.drawable.layout_gradient_indigo_dark,
                shadowOf(restarted.findViewById(R.id.rel).getBackground()).getCreatedFromResId());
    }
}
