/*
 * Second step of first-time setup. It takes the new PIN passed as the "Password" extra, asks for a
 * recovery email, stores both, and offers to mail the PIN there. The email field is prefilled from
 * the first device account whose name looks like an address. Setup validates the address and
 * inserts row PID 1 into UserPass. A confirm dialog then either starts EmailSenderTask or skips
 * straight to MainActivity. onEmailSent also leads to MainActivity, while Back returns to
 * CredentialActivity.
 */
package com.zendaria.noman.vdl.ui.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zendaria.noman.vdl.database.LockDatabaseHelper;
import com.zendaria.noman.vdl.dialog.NetworkUtils;
import com.zendaria.noman.vdl.task.EmailSenderTask;
import com.zendaria.noman.vdl.util.ToastUtils;
import com.zrdev.vidlocker.R;

import java.util.regex.Pattern;

public class EmailRecoveryActivity extends AppCompatActivity implements EmailSenderTask.EmailSendCallback {

    private EditText emailField;
    private Button setupButton, backButton;
    private TextView versionView;
    /**
     * The PIN chosen in CredentialActivity, read from the intent in onCreate.
     */
    private String password;

    private void findViews() {
        emailField = (EditText) findViewById(R.id.activity_email_recover_edt_email);
        backButton = (Button) findViewById(R.id.activity_email_recovery_btn_back);
        setupButton = (Button) findViewById(R.id.activity_email_recovery_btn_setup);
        versionView = (TextView) findViewById(R.id.activity_email_recover_tv_app_version);
    }

    /**
     * Inserts one row with PID 1 holding the PIN and the email; this is the row the other two
     * screens read. When either argument is null nothing is written, yet the caller still goes on
     * to show the confirm dialog.
     */
    private void savePassword(String pass, String emailAdd) {
        if(pass != null && emailAdd != null) {
            LockDatabaseHelper lockDatabaseHelper = new LockDatabaseHelper(this);
            SQLiteDatabase mSQLiteDatabase = lockDatabaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("PID", 1);
            values.put("UPass", pass);
            values.put("EmailID", emailAdd);
            mSQLiteDatabase.insert("UserPass", null, values);
            mSQLiteDatabase.close();

        }
    }



    /**
     * Appends the first account name matching Patterns.EMAIL_ADDRESS and stops. With no matching
     * account, the field stays empty. Which accounts are listed depends on the GET_ACCOUNTS
     * permission that CredentialActivity requests.
     */
    private void prefillAccountEmail() {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(this).getAccounts();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                String possibleEmail = account.name;
                if(possibleEmail.length() > 0) {
                    emailField.append(possibleEmail);
                }
                break;
            }
        }
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmailRecoveryActivity.this.startActivity(new Intent(EmailRecoveryActivity.this, CredentialActivity.class));
                EmailRecoveryActivity.this.finish();
            }
        });

        setupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Validation uses the trimmed text, and the same trimmed value is saved and
                    // later mailed, so surrounding spaces never reach the database.
                    if(emailField.getText().toString().trim() != null && Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()) {

                        EmailRecoveryActivity.this.savePassword(EmailRecoveryActivity.this.password,  emailField.getText().toString().trim());
                        showConfirmDialog();
                    } else {
                        ToastUtils.showToast(EmailRecoveryActivity.this, getString(R.string.enter_valid_email));
                    }

                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Send needs a network. Without one, a toast appears and the dialog closes, leaving the user
     * here with the PIN already saved. Skip opens MainActivity with CLEAR_TOP and finishes this
     * screen.
     */
    private void showConfirmDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getString(R.string.btn_txt_confirm));
        dialogBuilder.setMessage(getString(R.string.send_ur_password_to_email) + emailField.getText().toString());
        dialogBuilder.setPositiveButton(getString(R.string.btn_txt_send), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (NetworkUtils.isNetworkAvailable(EmailRecoveryActivity.this)) {
                    new EmailSenderTask(EmailRecoveryActivity.this, emailField.getText().toString().trim(), EmailRecoveryActivity.this.password).execute();
                } else {
                    ToastUtils.showToast(EmailRecoveryActivity.this, getString(R.string.no_internet));
                }
                dialog.dismiss();
            }
        });

        dialogBuilder.setNegativeButton(getString(R.string.btn_txt_skip), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EmailRecoveryActivity.this.startActivity(new Intent(EmailRecoveryActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                EmailRecoveryActivity.this.finish();
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onEmailSent(boolean success) {
        if(success) {
            ToastUtils.showToast(this, getString(R.string.pass_send_successfully));
        }
        EmailRecoveryActivity.this.startActivity(new Intent(EmailRecoveryActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        EmailRecoveryActivity.this.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, CredentialActivity.class));
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_recovery);
        findViews();
        // Null when the activity starts without the extra, in which case savePassword writes
        // nothing.
        this.password = getIntent().getStringExtra("Password");

        prefillAccountEmail();
        String versionName = "1.6";
        if(versionName != null) {
            versionView.setText(getResources().getString(R.string.app_version) + " " + versionName);
        }
        setListeners();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
