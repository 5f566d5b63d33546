/*
 * Shows a fixed explanation layout with an up arrow in the action bar; pressing up finishes the
 * activity.
 */
package com.security.supervpn.payment;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.security.supervpn.R;

/**
 * Explains in three steps how inviting friends earns free VIP time or traffic.
 */
public class HowInvitesWork extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_invites_work);

        ActionBar ab = getSupportActionBar();
        // Assumes the theme supplies an action bar, because getSupportActionBar returns null
        // otherwise.
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(R.string.how_invites_title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Still passed to super after finish, so other menu items keep their default handling.
        return super.onOptionsItemSelected(item);
    }
}
