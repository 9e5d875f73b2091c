/*
 * Serves as the lock screen and as the place where a first PIN is chosen. onCreate gates on two
 * runtime permissions. Unless both are granted or the explanation dialog has been shown before, it
 * shows that dialog, requests the permissions and restarts itself once the result arrives.
 * setupScreen then loads row PID 1 of UserPass. With a stored PIN, a text watcher unlocks as soon
 * as the typed length matches it; without one, the keypad collects a new PIN twice and hands it to
 * EmailRecoveryActivity. Keypad taps arrive through onKeyPressed, and the help menu offers email
 * recovery, styling, dialogs and store links.
 */
package com.zendaria.noman.vdl.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendaria.noman.vdl.adapter.KeypadAdapter;
import com.zendaria.noman.vdl.database.LockDatabaseHelper;
import com.zendaria.noman.vdl.dialog.AdManager;
import com.zendaria.noman.vdl.dialog.NetworkUtils;
import com.zendaria.noman.vdl.task.EmailSenderTask;
import com.zendaria.noman.vdl.util.LockPrefs;
import com.zendaria.noman.vdl.util.ThemePrefs;
import com.zendaria.noman.vdl.util.ToastUtils;
import com.zendaria.noman.vdl.ui.fragments.AboutDialog;
import com.zendaria.noman.vdl.ui.fragments.AppHelpDialog;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.zrdev.vidlocker.R;

public class CredentialActivity extends AppCompatActivity implements KeypadAdapter.OnKeyPressListener, EmailSenderTask.EmailSendCallback {

    private AdView adView;
    private RelativeLayout rootLayout;
    private EditText passwordField;
    private ImageButton helpButton;
    private TextView titleView, createPinView;
    private GridView keypadGrid;
    /**
     * prevPassword holds the first entry of a new PIN between the two OK presses and is null
     * otherwise. savedPassword and recoveryEmail are filled by loadStoredCredentials.
     */
    private String prevPassword, savedPassword, recoveryEmail;
    /**
     * Set in onCreate so the permission dialog's listener can reach the activity for LockPrefs.
     */
    private Context context;

    /**
     * Twelve labels in the order the KeypadAdapter presents them. A label's index is the key code
     * that onKeyPressed later switches on.
     */
    private static final String[] keypadLabels = new String[]{
            "1", "2", "3",
            "4", "5", "6",
            "7", "8", "9",
            "DEL", "0", "OK"
    };


    /**
     * Runs only after the permission gate in onCreate. A stored value longer than one character
     * switches to unlock mode: the create-PIN prompt is hidden and the auto-unlock watcher is
     * attached. Anything shorter, including the empty string for a missing row, leaves the create
     * flow with its prompt visible.
     */
    private void setupScreen() {
        getSupportActionBar().hide();
        findViews();

        Typeface lockFont = Typeface.createFromAsset(getAssets(), "fonts/DroidSans-Bold.ttf");
        titleView.setTypeface(lockFont);

        KeypadAdapter adapter = new KeypadAdapter(this, keypadLabels);
        keypadGrid.setAdapter(adapter);

        // The database is opened once before the credentials query reads from it.
        initDatabase();
        savedPassword = loadStoredCredentials();

        if(savedPassword != null && savedPassword.length() > 1) {
            createPinView.setVisibility(View.INVISIBLE);
            addPinWatcher();
        }else {
            createPinView.setVisibility(View.VISIBLE);
        }

        // Two ad loads happen here: one through the AdManager singleton and the banner in this
        // layout; only the banner is kept for lifecycle calls.
        AdManager.getInstance().loadAd(this);
        loadAd();
    }

    /**
     * Both permissions are requested with code 100, the value onRequestPermissionsResult matches.
     */
    private String[] permissions = new String[]{ Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /**
     * The dialog is not cancelable, so OK is the only way out. OK requests both permissions and
     * records in LockPrefs that the dialog was shown. From then on onCreate skips the dialog, even
     * if the permissions stay denied.
     */
    private void showPermissionDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(buildPermissionMessage());
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                android.support.v4.app.ActivityCompat.requestPermissions(CredentialActivity.this, permissions, 100);
                LockPrefs.setPermissionDialogShown(context, true);
            }
        });
        android.support.v7.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();

        alertDialog.setCancelable(false);

        // The message view exists only after show(). Giving it LinkMovementMethod and setting the
        // spannable text again makes the policy link in the message tappable.
        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(buildPermissionMessage(), TextView.BufferType.SPANNABLE);
    }


    /**
     * Each style span is placed by counting back from the current end, right after its heading is
     * appended. "Access Accounts" and "Media & Storage" are 15 characters each, and "Privacy
     * Policy" is 14. Changing a heading's text therefore means changing its offset too, or the
     * span covers the wrong characters.
     */
    private SpannableStringBuilder buildPermissionMessage() {
        SpannableStringBuilder ssb = new SpannableStringBuilder()
                .append("PERMISSIONS REQUIRED");
        ssb.setSpan(
                new StyleSpan(Typeface.BOLD),
                0, ssb.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        ssb.append("\n").append("Video Locker access to the following.")
                .append("\n")
                .append("\n")
                .append("Access Accounts");

        ssb.setSpan(
                new StyleSpan(Typeface.BOLD_ITALIC),
                ssb.length() - 15, ssb.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        ssb.append("\n")
                .append("Allowing Video Locker to access your accounts, to send your newly created or forgotten password.")
                .append("\n")
                .append("\n")
                .append("Media & Storage");

        ssb.setSpan(
                new StyleSpan(Typeface.BOLD_ITALIC),
                ssb.length() - 15, ssb.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        ssb.append("\n")
                .append("Allowing Video Locker to access your SD Card to save your hidden videos, and view or play in future.")
                .append("\n")
                .append("\n");

        ssb.append("Privacy Policy");
        ssb.setSpan(
                new URLSpan("http://www.applocker.example/privacy/vdl.html"),
                ssb.length() - 14,
                ssb.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return ssb;
    }

    /**
     * Returns the stored PIN, or an empty string when row PID 1 is missing. As a side effect it
     * fills recoveryEmail, which the forgot-password action later uses.
     */
    private String loadStoredCredentials() {
        String oldPassword = "";
        LockDatabaseHelper lockDatabaseHelper = new LockDatabaseHelper(this);
        SQLiteDatabase sdb = lockDatabaseHelper.getWritableDatabase();
        Cursor cursor = sdb.rawQuery("Select *from UserPass where PID =1", null);
        if(cursor.getCount() > 0){
            cursor.moveToFirst();
            oldPassword = cursor.getString(cursor.getColumnIndex("UPass"));
            recoveryEmail = cursor.getString(cursor.getColumnIndex("EmailID"));
        }
        cursor.close();
        sdb.close();
        return oldPassword;
    }

    /**
     * Unlocks without pressing OK: after each edit, once the typed length equals the stored PIN's
     * length, the two are compared. With "1234" stored, the fourth digit triggers the check. A
     * match opens MainActivity and finishes this screen; a miss clears the field and shows an
     * error. Clearing fires this watcher again with length 0, which never equals a stored length
     * above 1, so the clear does not start another check.
     */
    private void addPinWatcher() {
        passwordField.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if(savedPassword.length() > 1 && savedPassword.length() == passwordField.getText().length()){
                    if (savedPassword.equals(passwordField.getText().toString())) {
                        CredentialActivity.this.startActivity(new Intent(CredentialActivity.this, MainActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        CredentialActivity.this.finish();
                    } else {
                        passwordField.setText("");
                        ToastUtils.showErrorToast(CredentialActivity.this, getString(R.string.password_not_matching));
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    private void loadAd() {
        // The banner AdView comes from the layout and gets a default request. adView is assigned
        // only here, so it stays null when setupScreen never ran.
        adView = (AdView)findViewById(R.id.frag_lock_theme_btn_apply);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void findViews() {
        passwordField = (EditText) findViewById(R.id.activity_credential_edt_password);
        helpButton = (ImageButton) findViewById(R.id.activity_credential_img_btn_help);
        titleView = (TextView) findViewById(R.id.activity_credential_tv_app_name);
        createPinView = (TextView) findViewById(R.id.activity_credential_tv_create_pin);
        keypadGrid = (GridView) findViewById(R.id.activity_credential_gv);
        rootLayout = (RelativeLayout)findViewById(R.id.rel);

        // A theme value of 0 keeps the layout's own background.
        if(getThemeBackground() != 0) {
            rootLayout.setBackgroundResource(getThemeBackground());
        }

        helpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                android.support.v7.widget.PopupMenu popup = new android.support.v7.widget.PopupMenu(CredentialActivity.this, v);
                popup.getMenuInflater().inflate(R.menu.menu_credential, popup.getMenu());

                popup.setOnMenuItemClickListener(new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {

                            // Sends the stored PIN to recoveryEmail through EmailSenderTask when a
                            // network is available. After a successful send, onEmailSent finishes
                            // this screen.
                            case R.id.action_forgot_password:
                                if (NetworkUtils.isNetworkAvailable(CredentialActivity.this)) {
                                    new EmailSenderTask( CredentialActivity.this, recoveryEmail,  savedPassword).execute();
                                } else {
                                    ToastUtils.showToast(CredentialActivity.this, CredentialActivity.this.getString(R.string.no_internet));
                                }
                                break;

                            case R.id.action_style:
                                CredentialActivity.this.startActivity(new Intent(CredentialActivity.this, LockScreenStyleActivity.class));
                                break;

                            case R.id.action_help:
                                AppHelpDialog helpDialog = AppHelpDialog.newInstance();
                                helpDialog.show(CredentialActivity.this.getSupportFragmentManager(), "AppHelpDialog");
                                break;

                            case R.id.action_about:
                                AboutDialog aboutDialog = AboutDialog.newInstance();
                                aboutDialog.show(CredentialActivity.this.getSupportFragmentManager(), "Dialog");
                                break;

                            // Tries the store app's URI first and falls back to the web page when
                            // no activity handles that URI.
                            case R.id.action_rate:
                                String appPackageName = getPackageName();
                                try {
                                    CredentialActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    CredentialActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                                break;

                            case R.id.action_write_us:
                                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@applocker.example"});
                                // The rfc822 type narrows the chooser to email clients.
                                emailIntent.setType("message/rfc822");
                                CredentialActivity.this.startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
                                break;

                            case R.id.action_more_apps:
                                Uri uri = Uri.parse("market://search?q=pub:" + "AppLockerStudio");
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                try {
                                    CredentialActivity.this.startActivity(goToMarket);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(CredentialActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                                }
                                break;

                            // Unknown items return false, so the popup does not treat them as
                            // handled.
                            default:
                                return false;
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });
    }


    /**
     * Opens and immediately closes a writable connection ahead of loadStoredCredentials; nothing
     * is read or written here.
     */
    private void initDatabase() {
        LockDatabaseHelper lockDatabaseHelper = new LockDatabaseHelper(this);
        SQLiteDatabase sqLiteDatabase = lockDatabaseHelper.getWritableDatabase();
        sqLiteDatabase.close();
        lockDatabaseHelper.close();
    }



    /**
     * Handles OK. In create mode (empty saved PIN), an entry of at least four digits must be typed
     * twice. The first press stores it in prevPassword, switches the prompt to confirm and clears
     * the field. The second press forwards a matching PIN as the "Password" extra to
     * EmailRecoveryActivity, or resets to the first step with an error. prevPassword returns to
     * null either way, so a later attempt starts over. In unlock mode OK compares directly, which
     * catches entries shorter than the stored PIN that the watcher never checks.
     */
    private void submitPin() {
        if(this.savedPassword.length() < 1) {
            if(passwordField.getText().length() >= 4) {
                if(prevPassword == null) {
                    prevPassword = passwordField.getText().toString();

                    createPinView.setText(R.string.confirm_pin);
                    passwordField.setText("");


                } else {
                    if(prevPassword.equals(passwordField.getText().toString())) {
                        prevPassword = null;
                        CredentialActivity.this.startActivity(new Intent(CredentialActivity.this, EmailRecoveryActivity.class)
                                .putExtra("Password", passwordField.getText().toString()));
                    } else {
                        prevPassword = null;
                        passwordField.setText("");
                        createPinView.setText(R.string.create_pin);
                        ToastUtils.showErrorToast(this, getString(R.string.password_not_matching));
                    }
                }
            }else {
                ToastUtils.showToast(this, getString(R.string.minimum_four_digit));
            }
        }else {

            if(savedPassword.equals(passwordField.getText().toString())) {
                CredentialActivity.this.startActivity(new Intent(CredentialActivity.this, MainActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                CredentialActivity.this.finish();
            } else {
                passwordField.setText("");
                ToastUtils.showErrorToast(this, getString(R.string.password_not_matching));
            }
        }
    }

    private int getThemeBackground() {
        return ThemePrefs.getThemeValue(this, "locker_background_theme");
    }




    // Keypad positions: 0-8 are digits 1-9, 9 deletes, 10 is zero, 11 submits
        @Override
    public void onKeyPressed(int keyCode) {
        // Digit positions append keyCode + 1, so position 4 appends "5". DEL drops the last
        // character and does nothing on an empty field.
        switch(keyCode) {
            case 0:
                passwordField.append(String.valueOf(keyCode + 1));
                break;
            case 1:
                passwordField.append(String.valueOf(keyCode + 1));
                break;
            case 2:
                passwordField.append(String.valueOf(keyCode + 1));
                break;
            case 3:
                passwordField.append(String.valueOf(keyCode + 1));
                break;
            case 4:
                passwordField.append(String.valueOf(keyCode + 1));
                break;
            case 5:
                passwordField.append(String.valueOf(keyCode + 1));
                break;
            case 6:
                passwordField.append(String.valueOf(keyCode + 1));
                break;
            case 7:
                passwordField.append(String.valueOf(keyCode + 1));
                break;
            case 8:
                passwordField.append(String.valueOf(keyCode + 1));
                break;
            case 9:
                String txtEntered = passwordField.getText().toString();
                if(txtEntered == null || !(txtEntered.length() > 0)) {
                    break;
                }
                String newStr = txtEntered.substring(0 , txtEntered.length() - 1);
                passwordField.setText(newStr);
                break;
            case 10:
                passwordField.append(String.valueOf(0));
                break;
            case 11:
                submitPin();
                break;
            default:
                break;
        }
        // Caps a new PIN at eight digits. In create mode a ninth digit makes the length 9, so the
        // last character is removed again, leaving 8, and a toast explains the limit. Unlock mode
        // has no cap here because the watcher already checks at the stored length.
        if(this.savedPassword.length() < 1 && (passwordField.getText().length() > 8)) {
            String txtEntered = passwordField.getText().toString();
            if(txtEntered != null && txtEntered.length() > 0 ) {
                String newStr = txtEntered.substring(0 , txtEntered.length() - 1);
                passwordField.setText(newStr);
                ToastUtils.showToast(this, getString(R.string.max_length));
            }
        }
    }

    @Override
    public void onEmailSent(boolean success) {
        if(success) {

            ToastUtils.showToast(this, getString(R.string.plz_check_ur_email));
            finish();
        }
    }

    /**
     * Returns true only when every permission in the array is granted, counting grants against the
     * array length. Otherwise it also shows an indefinite snackbar placed at the top. Its Allow
     * action requests this activity's permission field again with code 100. Since onCreate may
     * still go on to setupScreen when the dialog was shown before, the snackbar can sit over a
     * working lock screen.
     */
    public boolean checkStoragePermissions(Activity activity, String[] permissions) {
        boolean allowed = true;
        int res = 0;
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, permissions[i]) == PackageManager.PERMISSION_GRANTED) {
                res++;
            }
        }
        if (res == permissions.length) {
            allowed = true;
        } else {
            allowed = false;
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Please allow storage permission", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Allow", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            android.support.v4.app.ActivityCompat.requestPermissions(CredentialActivity.this, CredentialActivity.this.permissions, 100);
                        }
                    });
            View sbView = snackbar.getView();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sbView.getLayoutParams();
            params.gravity = Gravity.TOP;
            sbView.setLayoutParams(params);
            snackbar.show();
        }
        return allowed;
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen, then the home screen is brought up with an ACTION_MAIN,
        // CATEGORY_HOME intent.
        super.onBackPressed();

        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startMain);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupScreen runs when both permissions are granted or the dialog was already shown once.
        // Otherwise only the dialog appears, and the screen stays unset until the restart in
        // onRequestPermissionsResult. Any exception in this sequence is printed and swallowed,
        // leaving the activity open.
        try {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_credential);
            context = this;
            // checkStoragePermissions runs first and may show its snackbar even when the dialog
            // flag then lets setup proceed.
            if (checkStoragePermissions(this, permissions) || LockPrefs.isPermissionDialogShown(this)) {
                setupScreen();
            } else {
                showPermissionDialog();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // adView is null when setupScreen never ran, hence the null checks in each lifecycle
        // callback.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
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
                // Restarts the activity whenever a result arrives for every requested permission,
                // granted or not. On the new launch the dialog flag is set, so onCreate goes
                // straight to setupScreen.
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
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
