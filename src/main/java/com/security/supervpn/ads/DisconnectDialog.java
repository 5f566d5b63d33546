/*
 * Drives a confirmation panel for disconnecting the VPN, with a medium-rectangle ad inside it. The
 * constructor hides the panel, wires its two buttons to this listener and starts loading the ad
 * for non-VIP users only. The ad listener records the outcome in adState, and showDisconnectDialog
 * reads that state to decide whether the ad is shown. onClick either just hides the panel, or,
 * when a tunnel is active, launches DisconnectVPN and then hides it. isDialogShowing lets callers
 * ask whether the panel is up.
 */
package com.security.supervpn.ads;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.security.supervpn.R;
import com.security.supervpn.connect.DisconnectVPN;
import com.security.supervpn.core.MainActivity;
import com.security.supervpn.user.UserManager;

import de.blinkt.openvpn.core.VpnStatus;

public class DisconnectDialog implements View.OnClickListener {
    private static final String TAG = "DisconnectDialog";
    /**
     * adState starts at AD_LOADING. Only the ad listener callbacks move it to success or fail.
     */
    private static final int AD_LOADING = 0;
    private static final int AD_LOAD_SUCCESS = 1;
    private static final int AD_LOAD_FAIL = 2;
    private View dialogDisconnectVPN;
    private TextView cancelButton;
    private TextView disconnectButton;
    private FrameLayout adContainter;
    private MainActivity mainActivity;
    private AdView adView;
    private int adState;
    private UserManager userManager;
    /**
     * Tracks only calls made through showDisconnectDialog and dismissDisconnectDialog, not the
     * view's actual visibility.
     */
    private boolean isDialogShowing = false;

    public DisconnectDialog(MainActivity mainActivity, UserManager userManager) {
        this.mainActivity = mainActivity;
        this.userManager = userManager;
        dialogDisconnectVPN = mainActivity.findViewById(R.id.dialog_disconnect_vpn);
        // The panel is part of the activity layout rather than a Dialog window, so it starts
        // hidden and is opened and closed by toggling its visibility.
        dialogDisconnectVPN.setVisibility(View.GONE);

        cancelButton = dialogDisconnectVPN.findViewById(R.id.disconnect_cancel);
        disconnectButton = dialogDisconnectVPN.findViewById(R.id.disconnect_accept);

        cancelButton.setOnClickListener(this);
        disconnectButton.setOnClickListener(this);
        adContainter = mainActivity.findViewById(R.id.adview_disconnect);

        adView = new AdView(mainActivity);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(mainActivity.getString(R.string.admob_disconnect_rectangle_medium));
        adContainter.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adState = AD_LOAD_SUCCESS;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adState = AD_LOAD_FAIL;
            }
        });
        // For VIP users no ad request is made, so adState stays AD_LOADING for good.
        // showDisconnectDialog copes with that by testing isVip first.
        adState = AD_LOADING;
        if (!userManager.isVip()) {
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    public void showDisconnectDialog() {
        isDialogShowing = true;
        // While the ad is still loading, neither branch runs and the ad view keeps whatever
        // visibility it already had.
        if (userManager.isVip() || adState == AD_LOAD_FAIL) {
            adView.setVisibility(View.GONE);
        } else if (adState == AD_LOAD_SUCCESS) {
            adView.setVisibility(View.VISIBLE);
        }
        dialogDisconnectVPN.setVisibility(View.VISIBLE);
    }

    public void dismissDisconnectDialog() {
        isDialogShowing = false;
        dialogDisconnectVPN.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.disconnect_cancel:
                dismissDisconnectDialog();
                break;
            case R.id.disconnect_accept:
                // Disconnects only when a tunnel is active, always in silent mode. The panel
                // closes either way.
                if (VpnStatus.isVPNActive()) {
                    disconnectVPN(true);
                }
                dismissDisconnectDialog();
                break;
        }
    }

    /**
     * Hands the disconnect off to the DisconnectVPN activity, passing the flag in the
     * "silent_disconnect" extra.
     */
    public void disconnectVPN(boolean isSilent) {
        Intent intent = new Intent(mainActivity, DisconnectVPN.class);
        intent.putExtra("silent_disconnect", isSilent);
        mainActivity.startActivity(intent);
    }

    public boolean isDialogShowing() {
        return isDialogShowing;
    }
}
