/*
 * Drives the lock screen through its keypad and popup menu: the first-run permission prompt,
 * creating and confirming a PIN, unlocking with a stored PIN, mailing a forgotten PIN and the
 * other menu items. With no stored row the keypad creates a PIN; storePin seeds one, so the keypad
 * checks against it instead. The static helpers are shared with ChangePasswordActivityTest.
 */
package com.zendaria.noman.vdl.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.zendaria.noman.vdl.TestDevice;
import com.zendaria.noman.vdl.database.LockDatabaseHelper;
import com.zendaria.noman.vdl.stubs.MediaStoreProvider;
import com.zendaria.noman.vdl.util.LockPrefs;
import com.zrdev.vidlocker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jakarta.mail.internet.MimeMessage;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lock screen: first-run prompt, creating a PIN, unlocking and its popup menu. */
@RunWith(RobolectricTestRunner.class)
public class CredentialActivityTest {


    /** Taps keypad keys as a user would: digits, '<' for DEL, 'K' for OK. */
    static void press(Activity a, String keys) {
        GridView grid = a.findViewById(R.id.activity_credential_gv);
        for (char key : keys.toCharArray()) {
            // A key's index in "123456789<0K" is its grid child, so '1' is child 0, '<' child 9,
            // '0' child 10 and 'K' child 11.
            grid.getChildAt("123456789<0K".indexOf(key)).findViewById(R.id.btn).performClick();
        }
    }

    static String typed(Activity a) {
        return ((TextView) a.findViewById(R.id.activity_credential_edt_password)).getText().toString();
    }

    /**
     * Writes the one credential row, PID 1, straight into the database, then closes it so the
     * activity opens its own connection.
     */
    static void storePin(String pin, String email) {
        SQLiteDatabase db = new LockDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("PID", 1);
        row.put("UPass", pin);
        row.put("EmailID", email);
        db.insert("UserPass", null, row);
        db.close();
    }

    static GreenMail startMailServer() {
        GreenMail mail = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.setUser("vdl@localhost", "vdl");
        mail.start();
        return mail;
    }

    /** Opens the help button's popup menu and taps the item with the given id. */
    static void menu(Activity a, int itemId) {
        // Opens the popup whose content is a ListView of MenuItem rows.
        a.findViewById(R.id.activity_credential_img_btn_help).performClick();
        ListView list = (ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(list.getChildAt(i), i, itemId);
            }
        }
        // Runs work the click posted to the main looper, such as showing a dialog, before the
        // caller checks it.
        shadowOf(getMainLooper()).idle();
    }

    private static String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // getNextStartedActivity consumes the intent, so each call sees only what was started
        // since the last one.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstRunAsksForPermissionsOnceOnEachScreen() {
        // TestDevice.setUp is not called, so no permission is granted beforehand.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        for (Class<? extends Activity> screen : java.util.Arrays.asList(CredentialActivity.class, MainActivity.class)) {
            // Both screens share the flag, so it is cleared before each one.
            LockPrefs.setPermissionDialogShown(RuntimeEnvironment.getApplication(), false);
            Activity a = Robolectric.buildActivity(screen).setup().get();
            AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(prompt.isShowing());
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
            // Allow must request code 100 with exactly these two permissions.
            PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
            assertEquals(100, asked.requestCode);
            assertArrayEquals(new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    asked.requestedPermissions);
            assertTrue(LockPrefs.isPermissionDialogShown(a));

            // With the last dialog dropped, a null latest dialog after the second launch means the
            // saved flag kept the prompt away.
            ShadowDialog.reset();
            Robolectric.buildActivity(screen).setup();
            assertNull(screen.getSimpleName(), ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void createAndConfirmPinOpensEmailRecovery() {
        TestDevice.setUp();
        CredentialActivity a = Robolectric.buildActivity(CredentialActivity.class).setup().get();
        // Types 1, 2, 3, 9, 5, deletes the 5 and the 9, types 4 and presses OK, so 1234 becomes
        // the new PIN and the field clears for confirmation.
        press(a, "12395<<4K");
        assertEquals(a.getString(R.string.confirm_pin),
                ((TextView) a.findViewById(R.id.activity_credential_tv_create_pin)).getText().toString());
        assertEquals("", typed(a));
        press(a, "1234K");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(EmailRecoveryActivity.class.getName(), next.getComponent().getClassName());
        // The confirmed PIN reaches the recovery screen in the Password extra.
        assertEquals("1234", next.getStringExtra("Password"));
    }

    @Test
    public void pinLengthAndConfirmationRules() {
        TestDevice.setUp();
        CredentialActivity a = Robolectric.buildActivity(CredentialActivity.class).setup().get();
        // Three digits and OK is too short: a toast appears, and the screen stays on create.
        press(a, "123K");
        assertEquals(a.getString(R.string.minimum_four_digit), ShadowToast.getTextOfLatestToast());
        assertEquals(a.getString(R.string.create_pin),
                ((TextView) a.findViewById(R.id.activity_credential_tv_create_pin)).getText().toString());
        // After 123, six more keys stop at eight digits; the 9 is dropped with a max-length toast.
        press(a, "456789");
        assertEquals("12345678", typed(a));
        assertEquals(a.getString(R.string.max_length), ShadowToast.getTextOfLatestToast());

        // OK takes 12345678, then a different confirmation returns to create with an empty field
        // and no next screen.
        press(a, "K87654321K");
        assertEquals(a.getString(R.string.password_not_matching), ShadowToast.getTextOfLatestToast());
        assertEquals("", typed(a));
        assertEquals(a.getString(R.string.create_pin),
                ((TextView) a.findViewById(R.id.activity_credential_tv_create_pin)).getText().toString());
        assertNull(started(a));

        press(a, "5555K5555K");
        assertEquals("5555", shadowOf(a).getNextStartedActivity().getStringExtra("Password"));
    }

    @Test
    public void storedPinUnlocksAndWrongPinIsRefused() {
        TestDevice.setUp();
        storePin("2580", "owner@example.com");
        CredentialActivity a = Robolectric.buildActivity(CredentialActivity.class).setup().get();
        // Four wrong digits are refused without OK, clearing the field.
        press(a, "1111");
        assertEquals("", typed(a));
        assertEquals(a.getString(R.string.password_not_matching), ShadowToast.getTextOfLatestToast());
        // Clears the toast record so the next check sees a new toast.
        ShadowToast.reset();
        press(a, "25K");
        assertEquals("", typed(a));
        assertEquals(a.getString(R.string.password_not_matching), ShadowToast.getTextOfLatestToast());
        assertNull(started(a));

        // The stored PIN unlocks as soon as its last digit is typed, with no OK, and the lock
        // screen finishes.
        press(a, "2580");
        assertEquals(MainActivity.class.getName(), started(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void forgotPinMailsStoredPinToStoredAddress() throws Exception {
        TestDevice.setUp();
        storePin("2580", "owner@example.com");
        GreenMail mail = startMailServer();
        try {
            CredentialActivity a = Robolectric.buildActivity(CredentialActivity.class).setup().get();
            // Forgot PIN mails the stored PIN to the stored address.
            menu(a, R.id.action_forgot_password);
            assertTrue(mail.waitForIncomingEmail(10000, 1));
            MimeMessage sent = mail.getReceivedMessages()[0];
            assertEquals("owner@example.com", sent.getAllRecipients()[0].toString());
            assertTrue(GreenMailUtil.getBody(sent).contains("2580"));
            // Each settle sleeps about 0.4 s, so up to 50 rounds wait for the background send to
            // finish the screen.
            for (int i = 0; i < 50 && !a.isFinishing(); i++) {
                TestDevice.settle();
            }
            assertEquals(a.getString(R.string.plz_check_ur_email), ShadowToast.getTextOfLatestToast());
            assertTrue(a.isFinishing());
        } finally {
            mail.stop();
        }
    }

    @Test
    public void popupMenuHelpAboutRateWriteUsMoreApps() {
        TestDevice.setUp();
        CredentialActivity a = Robolectric.buildActivity(CredentialActivity.class).setup().get();
        menu(a, R.id.action_help);
        // Help shows a dialog fragment tagged AppHelpDialog.
        assertTrue(((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("AppHelpDialog")).getDialog().isShowing());

        menu(a, R.id.action_about);
        AlertDialog about = (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Dialog")).getDialog();
        assertTrue(about.isShowing());
        // About's message is the version string followed by 1.6; its positive button dismisses it.
        assertEquals(a.getString(R.string.app_version) + " 1.6",
                ((TextView) about.findViewById(android.R.id.message)).getText().toString());
        about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(about.isShowing());

        menu(a, R.id.action_rate);
        // Rate opens a VIEW intent on the store page for this package.
        Intent rate = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.zrdev.vidlocker", rate.getDataString());

        menu(a, R.id.action_write_us);
        // Write us wraps a SEND intent with a single recipient in a chooser.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{"feedback@applocker.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));

        menu(a, R.id.action_more_apps);
        // More apps opens a VIEW intent on a store search for the publisher.
        Intent more = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("market://search?q=pub:AppLockerStudio", more.getDataString());
    }
}
