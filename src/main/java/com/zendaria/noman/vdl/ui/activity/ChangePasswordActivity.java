/*
 * Lets the user replace the stored PIN after proving they know the current one. updatePassword
 * gets the single UserPass row with PID 1 through getStoredPassword. It then checks the current
 * entry, the new length and the confirmation, in that order, and shows a toast for the first check
 * that fails. Only when all three pass does it write the new value to the same row and finish.
 * Leaving by Back or by the action-bar Up arrow opens CredentialActivity.
 */
package com.zendaria.noman.vdl.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zendaria.noman.vdl.database.LockDatabaseHelper;
import com.zrdev.vidlocker.R;

public class ChangePasswordActivity extends AppCompatActivity {

    private Button updateButton, clearButton;
    private EditText editCurrentPassword, editNewPassword,editConfirmPassword;

    private void findViews() {
        editCurrentPassword = (EditText) findViewById(R.id.activity_change_password_edt_current_password);
        editNewPassword = (EditText) findViewById(R.id.activity_change_password_edt_new_password);
        editConfirmPassword = (EditText) findViewById(R.id.activity_change_password_edt_confirm_password);
        clearButton = (Button) findViewById(R.id.activity_change_password_btn_clear);
        updateButton = (Button) findViewById(R.id.activity_change_password_btn_update);
    }

    private void setListeners() {
        updateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                updatePassword();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clear only empties the three input fields and leaves the stored PIN untouched.
                editNewPassword.setText("");
                editCurrentPassword.setText("");
                editConfirmPassword.setText("");
            }
        });

    }

    /**
     * Each failing branch shows one toast and leaves the fields as typed. The new value must be 4
     * to 8 characters long: "123" fails the length test, "12345678" passes and "123456789" fails.
     * On success, row PID 1 is overwritten through a bound parameter and both database handles are
     * closed. The activity then finishes back to whatever screen lies beneath it.
     */
    private void updatePassword() {
        String pass = getStoredPassword();
        if(pass.equals(editCurrentPassword.getText().toString())){

            if (editNewPassword.getText().length()>3 && editNewPassword.getText().length()<9) {
                if (editNewPassword.getText().toString().equals(editConfirmPassword.getText().toString())) {
                    LockDatabaseHelper lockDatabaseHelper = new LockDatabaseHelper(this);
                    SQLiteDatabase sqLiteDatabase = lockDatabaseHelper.getWritableDatabase();
                    sqLiteDatabase.execSQL("Update UserPass set UPass=? where PID = 1", new Object[]{editNewPassword.getText().toString()});
                    sqLiteDatabase.close();
                    lockDatabaseHelper.close();
                    Toast.makeText(this,R.string.updated_successfully,Toast.LENGTH_LONG).show();
                    finish();
                }else{
                    Toast.makeText(this, R.string.new_password_not_matching, Toast.LENGTH_LONG).show();
                }
            }else{
                Toast.makeText(this, R.string.minimum_maximum_digit_required, Toast.LENGTH_LONG).show();
            }
        }else{
            Toast.makeText(this, R.string.current_password_not_matching, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the UPass column of row PID 1, or an empty string when that row is absent. In that
     * case the first test in updatePassword passes only for an empty current-password field.
     */
    private String getStoredPassword(){
        String password="";
        LockDatabaseHelper lockDatabaseHelper = new LockDatabaseHelper(this);
        SQLiteDatabase mSQLiteDatabase = lockDatabaseHelper.getWritableDatabase();
        Cursor cursor = mSQLiteDatabase.rawQuery("Select *from UserPass where PID =1", null);
        if(cursor.getCount() > 0){
            cursor.moveToFirst();
            password = cursor.getString(cursor.getColumnIndex("UPass"));
        }
        cursor.close();
        mSQLiteDatabase.close();
        return password;
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen first, then the lock screen is launched on top.
        super.onBackPressed();
        startActivity(new Intent(this, CredentialActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViews();
        setListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in onCreate arrives as android.R.id.home. It opens the lock screen
        // and finishes this one, and the item is still passed on to super afterwards.
        if(item.getItemId() == android.R.id.home) {
            startActivity(new Intent(this, CredentialActivity.class));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
