/*
 * Walks the PIN change screen through refused inputs and one accepted change, then opens the lock
 * screen to prove that only the new PIN unlocks it. The current PIN is written straight into the
 * database first, so the screen has a stored PIN to check against.
 */
package com.zendaria.noman.vdl.ui.activity;

import android.widget.EditText;

import com.zendaria.noman.vdl.TestDevice;
import com.zrdev.vidlocker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Changing the PIN: its checks, then the lock screen takes the new PIN only. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    private ChangePasswordActivity activity;

    /**
     * Fills the three fields and taps Update; the toast and the finishing state are read
     * afterwards.
     */
    private void update(String current, String fresh, String confirm) {
        ((EditText) activity.findViewById(R.id.activity_change_password_edt_current_password)).setText(current);
        ((EditText) activity.findViewById(R.id.activity_change_password_edt_new_password)).setText(fresh);
        ((EditText) activity.findViewById(R.id.activity_change_password_edt_confirm_password)).setText(confirm);
        activity.findViewById(R.id.activity_change_password_btn_update).performClick();
    }

    @Test
    public void changeChecksOldPinLengthAndConfirmationThenStoresNewPin() {
        TestDevice.setUp();
        CredentialActivityTest.storePin("2580", "owner@example.com");
        activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // Each row holds the current, new and confirm entries and the expected toast: a wrong
        // current PIN, a new PIN of 3 and of 9 digits, and a confirmation with two digits swapped.
        String[][] refused = {
                {"1111", "1357", "1357", activity.getString(R.string.current_password_not_matching)},
                {"2580", "135", "135", activity.getString(R.string.minimum_maximum_digit_required)},
                {"2580", "123456789", "123456789", activity.getString(R.string.minimum_maximum_digit_required)},
                {"2580", "1357", "1375", activity.getString(R.string.new_password_not_matching)}};
        for (String[] attempt : refused) {
            update(attempt[0], attempt[1], attempt[2]);
            // The new PIN is the failure message, so a broken case names itself.
            assertEquals(attempt[1], attempt[3], ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
        }
        // Eight digits pass where nine were refused.
        update("2580", "12345678", "12345678");
        assertEquals(activity.getString(R.string.updated_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        CredentialActivity lock = Robolectric.buildActivity(CredentialActivity.class).setup().get();
        // The old PIN followed by OK must open nothing.
        CredentialActivityTest.press(lock, "2580K");
        assertNull(shadowOf(lock).getNextStartedActivity());
        CredentialActivityTest.press(lock, "12345678");
        assertEquals(MainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }
}
