/*
 * Keeps a running count of used traffic in the app's shared preferences under the traffic key and
 * reports it to the server for non-VIP users. addTraffic accumulates the count. pushTrafficUsed
 * sends the current total at most once per minute unless forced on stop. Each push records its
 * time so that shouldPushTrafficUsed can throttle the next one.
 */
package com.security.supervpn.user;

import android.content.SharedPreferences;

import com.android.volley.VolleyError;
import com.security.supervpn.core.AppTracker;
import com.security.supervpn.request.Links;
import com.security.supervpn.request.RequestLink;
import com.security.supervpn.request.RequestListener;
import com.security.supervpn.request.RequestStringGet;

import de.blinkt.openvpn.core.VPNApplication;

public class TrafficCount {
    /**
     * 1048576 is 1024 × 1024 bytes.
     */
    public final static long MEGABYTE_TO_BYTE = 1048576L;
    public static final String TAG_LAST_TIME_PUSH_TRAFFIC_USED = "last_push_traffic_used";
    private static final long DELAY_PUSH_TRAFFIC_USED = 60 * 1000L;

    public static long getTraffic() {
        return VPNApplication.getInstance().getPreferences().getLong("traffic", 0L);
    }

    /**
     * Adds to the stored total and returns the new sum; for example, 300 stored plus 50 added
     * stores and returns 350.
     */
    public static long addTraffic(long traffic) {
        long currentTraffic = getTraffic();
        SharedPreferences.Editor editor = VPNApplication.getInstance().getPreferences().edit();
        currentTraffic += traffic;
        editor.putLong("traffic", currentTraffic);
        editor.apply();
        return currentTraffic;
    }

    public static void trackerLastTimePushTrafficUsed() {
        SharedPreferences.Editor editor = VPNApplication.getInstance().getPreferences().edit();
        editor.putLong(TAG_LAST_TIME_PUSH_TRAFFIC_USED, System.currentTimeMillis());
        editor.apply();
    }

    public static boolean shouldPushTrafficUsed() {
        long lastTimePushTrafficUsed = VPNApplication.getInstance().getPreferences().getLong(TAG_LAST_TIME_PUSH_TRAFFIC_USED, 0L);
        // With no stored push time, the default 0 makes the difference the whole epoch time, so
        // the first check is true. After a push at time T, the check returns true again from T +
        // 60000 ms.
        return (System.currentTimeMillis() - lastTimePushTrafficUsed >= DELAY_PUSH_TRAFFIC_USED);
    }

    public static void pushTrafficUsed(boolean isStop) {
        UserManager userManager = VPNApplication.getInstance().getUserManager();
        // VIP users never report usage.
        if (userManager.isVip()) return;

        if (shouldPushTrafficUsed() || isStop) {
            RequestLink request = new RequestLink(Links.getLinkUserData());
            request.put("usedata", String.valueOf(TrafficCount.getTraffic()));
            request.buildEncrypt();
            RequestStringGet requestStringGet = RequestStringGet.newRequest(request, false, "update_data", new RequestListener() {
                @Override
                public void requestStart(String tag) {
                }

                @Override
                public void requestSuccess(String tag, String response) {

                }

                @Override
                public void requestFail(String tag, VolleyError error) {

                }
            });
            requestStringGet.request();
            AppTracker.log("Traffic Count", "Update data to server ");
            AppTracker.log("Traffic Count", "tracked last time!");
            // The time is recorded as soon as the request is issued, not when it succeeds, so a
            // failed push still delays the next one by a minute.
            trackerLastTimePushTrafficUsed();
        }
    }
}
