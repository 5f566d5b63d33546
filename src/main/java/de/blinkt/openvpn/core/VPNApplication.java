package de.blinkt.openvpn.core;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.security.supervpn.database.VirtualLocation;
import com.security.supervpn.notification.IdleNotification;
import com.security.supervpn.user.TrafficCount;
import com.security.supervpn.user.UserManager;
import com.security.supervpn.util.Constants;

import java.util.UUID;

/**
 * The app's Application: holds the shared user manager, preferences and request queue, and joins
 * the VPN state to traffic counting and the idle reminder.
 */
public class VPNApplication extends Application {
    private static final String TAG_INSTALL_UUID = "install_uuid";

    private static VPNApplication instance;

    /**
     * Whether the VPN was connected at the last state change, so only a connected VPN that goes
     * down counts as stopped.
     */
    private static boolean vpnConnected = false;

    /**
     * Adds the engine's new bytes to the used traffic and pushes it (at most once a minute).
     */
    private static final VpnStatus.ByteCountListener trafficListener = new VpnStatus.ByteCountListener() {
        @Override
        public void updateByteCount(long in, long out, long diffIn, long diffOut) {
            TrafficCount.addTraffic(diffIn + diffOut);
            TrafficCount.pushTrafficUsed(false);
        }
    };

    /**
     * Connecting cancels the idle reminder; a stop schedules it and pushes the final traffic.
     */
    private static final VpnStatus.StateListener stateListener = new VpnStatus.StateListener() {
        @Override
        public void updateState(String state, String logmessage, int localizedResId, VpnStatus.ConnectionStatus level) {
            if (level == VpnStatus.ConnectionStatus.LEVEL_CONNECTED && !vpnConnected) {
                vpnConnected = true;
                startIdleNotification(IdleNotification.ACTION_START_CONNECT_VPN);
            } else if (level == VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED && vpnConnected) {
                vpnConnected = false;
                startIdleNotification(IdleNotification.ACTION_STOP_CONNECT_VPN);
                TrafficCount.pushTrafficUsed(true);
            }
        }
    };

    private UserManager userManager;
    private RequestQueue requestQueue;

    public static VPNApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        userManager = new UserManager();
        FirebaseApp.initializeApp(this);
        // The listeners are static, so they are added only once per process.
        VpnStatus.addByteCountListener(trafficListener);
        VpnStatus.addStateListener(stateListener);
    }

    private static void startIdleNotification(String action) {
        Intent intent = new Intent(instance, IdleNotification.class);
        intent.setAction(action);
        instance.startService(intent);
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    public FirebaseAnalytics getDefaultTracker() {
        return FirebaseAnalytics.getInstance(this);
    }

    /**
     * A random id made once per install and kept in the preferences, followed by the flavour's
     * postfix.
     */
    public static String getUUID() {
        SharedPreferences preferences = instance.getPreferences();
        String uuid = preferences.getString(TAG_INSTALL_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString(TAG_INSTALL_UUID, uuid).apply();
        }
        return uuid + Constants.getPostFixUUID();
    }

    public static String getAppPackageName() {
        return instance.getPackageName();
    }

    public static String getDeviceDetail() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /**
     * 0 when the package information cannot be read.
     */
    public static int getAppVersionCode() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The map and point of a served country; an unknown country gets the middle of the world map.
     */
    public static VirtualLocation getLocation(String countryShort) {
        switch (countryShort) {
            case "US":
                return new VirtualLocation(1, 190, 150);
            case "CA":
                return new VirtualLocation(1, 200, 90);
            case "GB":
                return new VirtualLocation(2, 385, 105);
            case "DE":
                return new VirtualLocation(2, 425, 110);
            case "FR":
                return new VirtualLocation(2, 400, 125);
            case "NL":
                return new VirtualLocation(2, 410, 100);
            case "JP":
                return new VirtualLocation(3, 700, 145);
            case "SG":
                return new VirtualLocation(3, 620, 240);
            default:
                return new VirtualLocation(0, 400, 200);
        }
    }
}
