package com.security.supervpn.ads;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.security.supervpn.R;
import com.security.supervpn.core.AppTracker;

import de.blinkt.openvpn.core.VPNApplication;

/**
 * Asks for a store rating after a connection. Rating opens the store page and the popup is never
 * shown again; Later only closes it. The "country" extra is the connected country's name.
 */
public class RatingPopupActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating_popup);

        TextView message = (TextView) findViewById(R.id.rating_message);
        message.setText(getString(R.string.rating_message, getIntent().getStringExtra("country")));
        findViewById(R.id.rating_rate).setOnClickListener(this);
        findViewById(R.id.rating_later).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rating_rate:
                AppTracker.trackerButton(this, "RateApp");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                VPNApplication.getInstance().getUserManager().disableRatePopup();
                finish();
                break;
            case R.id.rating_later:
                AppTracker.trackerButton(this, "RateLater");
                finish();
                break;
        }
    }
}
