/*
 * Stand-in for the OpenVPN engine of package de.blinkt.openvpn (its native process and tun device
 * cannot run here). It reports connecting, connected and stopped through VpnStatus and carries no
 * traffic.
 */
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.security.supervpn.R;

/**
 * The VPN service: a start with a profile UUID "connects" that profile.
 */
public class OpenVPNService extends VpnService {
    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    public static final String EXTRA_PROFILE_UUID = "de.blinkt.openvpn.profileUUID";

    private final IBinder mBinder = new LocalBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mConnected = new Runnable() {
        @Override
        public void run() {
            VpnStatus.updateStateString("CONNECTED", "", R.string.state_connected,
                    VpnStatus.ConnectionStatus.LEVEL_CONNECTED);
        }
    };

    /**
     * Stopping reports NOPROCESS (a connection still pending is dropped) and ends the service.
     */
    private final OpenVPNManagement mManagement = new OpenVPNManagement() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            mHandler.removeCallbacks(mConnected);
            VpnStatus.updateStateString("NOPROCESS", "", R.string.state_noprocess,
                    VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
            stopSelf();
            return true;
        }
    };

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (START_SERVICE.equals(intent.getAction())) {
            return mBinder;
        }
        return super.onBind(intent);
    }

    /**
     * Marks the profile connected, reports connecting, then connected on the main looper.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ProfileManager.setConnectedVpnProfile(this, ProfileManager.get(this, intent.getStringExtra(EXTRA_PROFILE_UUID)));
        VpnStatus.updateStateString("CONNECTING", "", R.string.state_connecting,
                VpnStatus.ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        mHandler.post(mConnected);
        return START_NOT_STICKY;
    }

    public OpenVPNManagement getManagement() {
        return mManagement;
    }
}
