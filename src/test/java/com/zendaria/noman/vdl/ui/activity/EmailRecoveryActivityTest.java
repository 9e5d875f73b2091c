/*
 * Runs the recovery screen that follows PIN creation, with the PIN passed in the Password extra:
 * entering an address and tapping Set up stores the PIN and address together, then a confirm
 * dialog decides whether the PIN is mailed there. The cases cover sending to a local SMTP server,
 * skipping, no server, no network and the address check.
 */
package com.zendaria.noman.vdl.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.zendaria.noman.vdl.TestDevice;
import com.zendaria.noman.vdl.database.LockDatabaseHelper;
import com.zrdev.vidlocker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import jakarta.mail.internet.MimeMessage;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recovery step after a new PIN: the address is stored with the PIN, which is mailed there or not. */
@RunWith(RobolectricTestRunner.class)
public class EmailRecoveryActivityTest {

    private EmailRecoveryActivity activity;

    /** Opens the screen for a new PIN, enters the address and taps Set up; returns the confirm dialog. */
    private AlertDialog setUp(String address) {
        // Clearing dialogs first makes a null return mean that Set up showed no dialog, which the
        // address checks rely on.
        ShadowDialog.reset();
        // Each call builds a new activity with PIN 2580, replacing the field.
        activity = Robolectric.buildActivity(EmailRecoveryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EmailRecoveryActivity.class).putExtra("Password", "2580")).setup().get();
        ((EditText) activity.findViewById(R.id.activity_email_recover_edt_email)).setText(address);
        activity.findViewById(R.id.activity_email_recovery_btn_setup).performClick();
        // Lets the click's posted work show the dialog before it is read.
        shadowOf(getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void tap(AlertDialog dialog, int button) throws InterruptedException {
        dialog.getButton(button).performClick();
        // Mailing runs in the background, so the loop settles up to 50 rounds until the screen
        // finishes or the rounds run out.
        for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
            TestDevice.settle();
        }
    }

    /**
     * Reads the credential row as "PIN address", or null when none was written.
     */
    private static String stored() {
        SQLiteDatabase db = new LockDatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT UPass, EmailID FROM UserPass WHERE PID = 1", null)) {
            return c.moveToFirst() ? c.getString(0) + " " + c.getString(1) : null;
        } finally {
            db.close();
        }
    }

    private String startedActivity() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void sendStoresPinAndMailsIt() throws Exception {
        GreenMail mail = CredentialActivityTest.startMailServer();
        try {
            AlertDialog confirm = setUp("owner@example.com");
            // The row exists before the dialog is answered, so storing happens on Set up itself.
            assertEquals("2580 owner@example.com", stored());
            tap(confirm, DialogInterface.BUTTON_POSITIVE);
            assertTrue(mail.waitForIncomingEmail(10000, 1));
            MimeMessage sent = mail.getReceivedMessages()[0];
            assertEquals("owner@example.com", sent.getAllRecipients()[0].toString());
            assertTrue(GreenMailUtil.getBody(sent).contains("2580"));
            // After sending, a success toast shows and the main screen opens.
            assertEquals(activity.getString(R.string.pass_send_successfully), ShadowToast.getTextOfLatestToast());
            assertEquals(MainActivity.class.getName(), startedActivity());
        } finally {
            mail.stop();
        }
    }

    @Test
    public void skipStoresWithoutSending() throws Exception {
        GreenMail mail = CredentialActivityTest.startMailServer();
        try {
            // Skip stores the same row and opens the main screen but sends nothing; the extra
            // settle gives any stray send time to arrive.
            tap(setUp("owner@example.com"), DialogInterface.BUTTON_NEGATIVE);
            assertEquals("2580 owner@example.com", stored());
            assertEquals(MainActivity.class.getName(), startedActivity());
            TestDevice.settle();
            assertEquals(0, mail.getReceivedMessages().length);
        } finally {
            mail.stop();
        }
    }

    @Test
    public void noServerOrNoNetworkShowsNoSuccess() throws Exception {
        // With no mail server running, sending fails quietly: the screen still finishes and opens
        // the main screen but shows no toast.
        tap(setUp("owner@example.com"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), startedActivity());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network makes the screen refuse to send: a no-internet toast shows,
        // the dialog is dismissed and nothing is started.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        AlertDialog confirm = setUp("other@example.com");
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestDevice.settle();
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(confirm.isShowing());
        assertNull(startedActivity());
    }

    @Test
    public void recoveryAddressPattern() {
        // Empty, no at sign, no local part, no domain, a domain without a dot and a space inside
        // are all refused with a toast, no dialog and no stored row.
        for (String bad : new String[]{"", "owner", "owner@", "@example.com", "owner@example", "own er@example.com"}) {
            assertNull(bad, setUp(bad));
            assertEquals(bad, activity.getString(R.string.enter_valid_email), ShadowToast.getTextOfLatestToast());
            assertNull(bad, stored());
        }
        // Dots, underscores, hyphens and digits, capitals, and spaces around the address are all
        // accepted and reach the confirm dialog.
        for (String good : new String[]{"a.b_c-9@example.com", " Owner@mail.org ", "me@Mail-2.example.co.uk"}) {
            assertTrue(good, setUp(good).isShowing());
        }
    }
}
