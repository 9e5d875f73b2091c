/*
 * Hosts the lock-screen style picker. On first creation it puts a ThemePagerFragment into the
 * container, and on back it returns to CredentialActivity.
 */
package com.zendaria.noman.vdl.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.zendaria.noman.vdl.ui.fragments.ThemePagerFragment;
import com.zrdev.vidlocker.R;

public class LockScreenStyleActivity extends AppCompatActivity {


    @Override
    public void onBackPressed() {
        // super finishes this activity. FLAG_ACTIVITY_CLEAR_TOP then brings an existing
        // CredentialActivity in the task forward and closes the activities above it, instead of
        // stacking a second copy.
        super.onBackPressed();

        Intent intent = new Intent(this, CredentialActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen_style);

        getSupportActionBar().hide();

        // After recreation the fragment manager restores the fragment itself, so replacing it
        // again would only build a second one.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.act_lock_screen_style_frm_container,
                    new ThemePagerFragment()
            );
            fragmentTransaction.commit();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
