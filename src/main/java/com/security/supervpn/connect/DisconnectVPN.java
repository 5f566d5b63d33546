package com.security.supervpn.connect;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.security.supervpn.R;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;

/**
 * Stops the VPN through the bound OpenVPNService, then closes. With the boolean extra
 * "silent_disconnect" it stops at once; otherwise it asks first.
 */
public class DisconnectVPN extends AppCompatActivity {
    private boolean silent;
    private OpenVPNService mService;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            OpenVPNService.LocalBinder binder = (OpenVPNService.LocalBinder) service;
            mService = binder.getService();
            if (silent) {
                stopVpn();
                finish();
            } else {
                showDisconnectDialog();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        silent = getIntent().getBooleanExtra("silent_disconnect", false);
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.START_SERVICE");
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(mConnection);
    }

    private void showDisconnectDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_disconnect_title)
                .setMessage(R.string.dialog_disconnect_message)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopVpn();
                        finish();
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }

    /** Marks the connected profile as disconnected, then stops the tunnel. */
    private void stopVpn() {
        ProfileManager.setConntectedVpnProfileDisconnected(this);
        if (mService.getManagement() != null) {
            mService.getManagement().stopVPN(false);
        }
    }
}
