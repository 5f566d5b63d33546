package com.security.supervpn.setting;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.security.supervpn.R;

/**
 * The FAQ: FAQsFragment lists the questions in faq_list, and showDetail puts an answer in
 * faq_detail, on top of the list. Back returns from an answer to the list.
 */
public class FAQActivity extends AppCompatActivity {
    private View detailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(R.string.drawer_faq);

        // After a recreation the framework restores the list fragment itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.faq_list, new FAQsFragment())
                    .commit();
        }

        // The answer pane covers the list, so it shows only while an answer is on the back stack.
        detailView = findViewById(R.id.faq_detail);
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateDetailVisibility();
            }
        });
        updateDetailVisibility();
    }

    private void updateDetailVisibility() {
        boolean hasDetail = getSupportFragmentManager().getBackStackEntryCount() > 0;
        detailView.setVisibility(hasDetail ? View.VISIBLE : View.GONE);
    }

    /** Shows the answer to one question on top of the list. */
    public void showDetail(String title, String detail) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.faq_detail, FAQDetailFragment.newInstance(title, detail))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
