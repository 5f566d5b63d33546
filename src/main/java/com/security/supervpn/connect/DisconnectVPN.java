/*
 * Has no layout of its own: onCreate binds to OpenVPNService, and once the binding is up,
 * onServiceConnected stops the tunnel and finishes, which leads to onDestroy and the unbind. The
 * stop therefore waits for the connection callback, and mService is usable only between connect
 * and disconnect.
 */
package com.security.supervpn.connect;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;

/**
 * Stops the VPN through the bound OpenVPNService, then closes. Its caller has asked the user
 * already (DisconnectDialog) and passes "silent_disconnect".
 */
public class DisconnectVPN extends AppCompatActivity {
    /**
     * Set only in onServiceConnected and cleared in onServiceDisconnected; stopVpn relies on it
     * being non-null, which holds because it runs right after the assignment.
     */
    private OpenVPNService mService;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Works because the explicitly bound service returns an OpenVPNService.LocalBinder;
            // any other binder would throw ClassCastException here.
            OpenVPNService.LocalBinder binder = (OpenVPNService.LocalBinder) service;
            mService = binder.getService();
            stopVpn();
            finish();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.START_SERVICE");
        // BIND_AUTO_CREATE starts the service if it is not running, so the connection callback and
        // the stop always arrive.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(mConnection);
    }

    /** Marks the connected profile as disconnected, then stops the tunnel. */
    private void stopVpn() {
        ProfileManager.setConntectedVpnProfileDisconnected(this);
        // The service may have no management object, for example when this bind just created it,
        // and then only the profile is marked.
        if (mService.getManagement() != null) {
            mService.getManagement().stopVPN(false);
        }
    }
}
