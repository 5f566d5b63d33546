/*
 * Holds the logged-in user's state in memory and mirrors the durable parts of it in the app's
 * shared preferences. Firebase sign-in data arrives through setAuthenticatedData.
 * onFetchDataCompleted then stores the server's UserDetail, seeds the traffic counters that
 * TrafficCount reads and marks a login session, and onClearAuthenicationUser undoes this. The
 * remaining members are preference-backed flags and counters, plus a notification list fetched
 * from the server whose seen state is persisted as a comma-separated id string.
 */
package com.security.supervpn.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;
import com.security.supervpn.core.AppTracker;
import com.security.supervpn.database.notification.NotificationData;
import com.security.supervpn.database.notification.NotificationDetail;
import com.security.supervpn.database.notification.NotificationObject;
import com.security.supervpn.database.reward.RewardDetail;
import com.security.supervpn.database.user.UserDetail;
import com.security.supervpn.request.Links;
import com.security.supervpn.request.RequestLink;
import com.security.supervpn.request.RequestListener;
import com.security.supervpn.request.RequestStringGet;
import com.security.supervpn.util.Constants;

import de.blinkt.openvpn.core.VPNApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Save login user data
 */

public class UserManager {
    private static final String TAG = "UserManager";
    public static final String TAG_LAST_VPN_CONNECTED_COUNTRY_LONG = "last_vpn_connected_country";
    public static final String TAG_LAST_VPN_CONNECTED = "last_vpn_connected";
    public static final String TAG_LAST_USER_DATA_VALID_TIME = "last_valid_user";
    public static final String TAG_AUTO_CONNECT_WHEN_DEVICE_BOOT = "connect_when_boot_completed";
    public static final String TAG_AUTO_CONNECT_WHEN_START = "connect_when_app_start";
    public static final String TAG_NEED_SHOW_TUTORIAL = "need_show_tutorial";
    public static final String TAG_LOGIN_SESSION_EXIST = "login_session";
    public static final String TAG_CONNECTED_TIME = "connected_time";
    public static final String TAG_SHOULD_SHOW_RATE_POPUP = "rate_popup";
    public static final String TAG_IDLE_TIME_USE_VPN = "idle_time_use_vpn";
    public static final String TAG_NOTIFICATION_IDLE = "notification_idle";
    public static final String TAG_SEEN_NOTIFICATION = "seen_notifications";
    public static final String TAG_SEEN_REWARDED_VIDEO = "seen_rewarded_video";
    public static final String TAG_CURRENT_PROMO_CODE = "current_promo_code";
    /**
     * These are the values of UserDetail.getIsvip: 0 is free, and 1 and 2 are the two non-free
     * kinds.
     */
    public static final int USER_VIP_SUBSCRIPTION = 2;
    public static final int USER_VIP_EXPIRE = 1;
    public static final int USER_FREE = 0;
    private static final long FREE_TRAFFIC_PER_SHARE = 100 * TrafficCount.MEGABYTE_TO_BYTE;
    private static final String TAG_MAX_FREE_TRAFFIC = "max_free_traffic";
    /**
     * Margin below the free limit at which isWarningTrafficLeft starts reporting true.
     */
    private static final long WARNING_TRAFFIC_IN_CONNECTED = 100 * TrafficCount.MEGABYTE_TO_BYTE;
    /**
     * These fields start false in each new instance, and the fields themselves are never written
     * to preferences.
     */
    private boolean isLogin = false;
    private boolean isAuthenticated = false;
    private boolean isUserDataValid = false;
    private boolean isFetchingNotifications = false;
    /**
     * Set once a notification fetch has parsed; until then getTotalUnReadNotifications reports 0.
     */
    private boolean isNotificationsDataValid = false;
    private String userIdToken;
    private String userName;
    private Uri userPhoto;
    private String userEmail;
    private UserDetail userDetail;
    private RewardDetail rewardDetail;
    private List<NotificationDetail> listNotifications;
    public UserManager() {

    }

    /**
     * Any non-free code counts as VIP, including USER_VIP_EXPIRE; with no UserDetail loaded the
     * user is treated as free.
     */
    public boolean isVip() {
        if (userDetail != null)
            return userDetail.getIsvip() != USER_FREE;
        return false;
    }

    public int getVipType() {
        if (userDetail == null)
            return USER_FREE;
        return userDetail.getIsvip();
    }

    public void setUserDetail(UserDetail detail) {
        this.userDetail = detail;
    }

    public UserDetail getUserDetail() {
        return userDetail;
    }

    public RewardDetail getRewardDetail() {
        return rewardDetail;
    }

    public void setRewardDetail(RewardDetail data) {
        rewardDetail = data;
    }

    public String getLastConnectedLocation() {
        return VPNApplication.getInstance().getPreferences().getString(TAG_LAST_VPN_CONNECTED, "");
    }

    public String getLastVpnConnectedCountryLong() {
        return VPNApplication.getInstance().getPreferences().getString(TAG_LAST_VPN_CONNECTED_COUNTRY_LONG, "");
    }

    public void setLastConnectedLocation(String id, String country) {
        SharedPreferences.Editor editor = VPNApplication.getInstance().getPreferences().edit();
        editor.putString(TAG_LAST_VPN_CONNECTED, id);
        editor.putString(TAG_LAST_VPN_CONNECTED_COUNTRY_LONG, country);
        editor.apply();
    }

    /**
     * Falls back to the Constants default until initTraffic, refreshTraffic or setMaxFreeTraffic
     * has stored a value.
     */
    public long getMaxFreeTraffic() {
        return VPNApplication.getInstance().getPreferences().getLong(TAG_MAX_FREE_TRAFFIC, Constants.getMaxFreeTraffic());
    }

    public void setMaxFreeTraffic(long traffic) {
        SharedPreferences.Editor editor = VPNApplication.getInstance().getPreferences().edit();
        editor.putLong(TAG_MAX_FREE_TRAFFIC, traffic);
        editor.apply();
    }

    public String getCurrentPromoCode() {
        // Returns null when no promo code is stored. Passing null to setCurrentPromoCode removes
        // the entry, as SharedPreferences.Editor.putString does for null.
        return VPNApplication.getInstance().getPreferences().getString(TAG_CURRENT_PROMO_CODE, null);
    }

    public void setCurrentPromoCode(@Nullable String promo) {
        VPNApplication.getInstance().getPreferences().edit().putString(TAG_CURRENT_PROMO_CODE, promo).apply();
    }

    /**
     * Writes both counters in one apply, replacing the traffic total that TrafficCount reads and
     * accumulates with the server's figure.
     */
    private void initTraffic(long traffic, long maxTraffic) {
        SharedPreferences.Editor editor = VPNApplication.getInstance().getPreferences().edit();
        editor.putLong("traffic", traffic);
        editor.putLong(TAG_MAX_FREE_TRAFFIC, maxTraffic);
        editor.apply();
    }

    /**
     * Makes the same writes as initTraffic, taking the values from the stored UserDetail. It
     * requires a loaded detail; with none, getUserDetail returns null and this throws.
     */
    public void refreshTraffic() {
        SharedPreferences.Editor editor = VPNApplication.getInstance().getPreferences().edit();
        editor.putLong("traffic", getUserDetail().getTotalUse());
        editor.putLong(TAG_MAX_FREE_TRAFFIC, getUserDetail().getTotalFreeTraffic());
        editor.apply();
    }

    public synchronized String getUserIdToken() {
        return userIdToken;
    }

    public String getUserName() {
        return userName;
    }

    public Uri getUserPhoto() {
        return userPhoto;
    }

    public String getUserEmail() {
        return userEmail;
    }

    /**
     * Both the Firebase user and the token are needed. If either is null, all identity fields are
     * cleared and the user counts as not authenticated.
     */
    public void setAuthenticatedData(@Nullable FirebaseUser firebaseUser, @Nullable String idToken) {
        if (firebaseUser != null && idToken != null) {
            this.isAuthenticated = true;
            this.userEmail = firebaseUser.getEmail();
            this.userName = firebaseUser.getDisplayName();
            this.userPhoto = firebaseUser.getPhotoUrl();
            this.userIdToken = idToken;
        } else {
            this.isAuthenticated = false;
            this.userEmail = null;
            this.userName = null;
            this.userPhoto = null;
            this.userIdToken = null;
        }
    }

    public boolean isAuthenticated() {
        return isAuthenticated;
    }

    public void setUserDataValid(boolean mStatus) {
        isUserDataValid = mStatus;
    }

    public boolean isUserDataValid() {
        return isUserDataValid;
    }

    /**
     * -1 means no successful fetch has been recorded, or the record was cleared on sign-out.
     */
    public long getLastUserDataValidTime() {
        return VPNApplication.getInstance().getPreferences().getLong(TAG_LAST_USER_DATA_VALID_TIME, -1L);
    }

    /**
     * Must run after setAuthenticatedData, since isLogin is derived from the authentication state
     * at this moment. An anonymous fetch still stores the detail and the traffic but sets no
     * session flag.
     */
    public void onFetchDataCompleted(UserDetail detail) {
        SharedPreferences.Editor editor = VPNApplication.getInstance().getPreferences().edit();
        if (this.isAuthenticated) {
            this.isLogin = true;
            editor.putBoolean(TAG_LOGIN_SESSION_EXIST, true);
        } else {
            this.isLogin = false;
        }
        this.userDetail = detail;
        initTraffic(detail.getTotalUse(), detail.getTotalFreeTraffic());

        // The session flag and the valid-time stamp are written in the same apply.
        editor.putLong(TAG_LAST_USER_DATA_VALID_TIME, System.currentTimeMillis());
        editor.apply();
    }

    public void onClearAuthenicationUser() {
        this.isLogin = false;
        this.isAuthenticated = false;
        this.userName = null;
        this.userEmail = null;
        this.userPhoto = null;
        this.userIdToken = null;

        // The stored session flag, not the in-memory isLogin, decides whether to downgrade. Only
        // after a recorded login session is the cached detail reset to free and the session keys
        // removed, so data from an anonymous session stays as it was.
        SharedPreferences preferences = VPNApplication.getInstance().getPreferences();
        boolean isLoginLast = preferences.getBoolean(TAG_LOGIN_SESSION_EXIST, false);
        if (userDetail != null && isLoginLast) {
            userDetail.setIsvip(USER_FREE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(TAG_LOGIN_SESSION_EXIST);
            editor.remove(TAG_LAST_USER_DATA_VALID_TIME);
            editor.apply();
        }
    }

    public boolean needToShowTutorial() {
        return VPNApplication.getInstance().getPreferences().getBoolean(TAG_NEED_SHOW_TUTORIAL, true);
    }

    public void disableShowTutorial() {
        SharedPreferences.Editor editor = VPNApplication.getInstance().getPreferences().edit();
        editor.putBoolean(TAG_NEED_SHOW_TUTORIAL, false);
        editor.apply();
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void addConnectedTime() {
        SharedPreferences preferences = VPNApplication.getInstance().getPreferences();
        int time = preferences.getInt(TAG_CONNECTED_TIME, 0);
        SharedPreferences.Editor editor = preferences.edit();
        // The pre-increment stores the count after this connection; for example, 2 becomes 3.
        editor.putInt(TAG_CONNECTED_TIME, ++time);
        editor.apply();
    }

    public int getConnectedTime() {
        return VPNApplication.getInstance().getPreferences().getInt(TAG_CONNECTED_TIME, 0);
    }

    public boolean isWarningTrafficLeft() {
        // True for free users, or with no detail loaded, when usage is within 100 MB of the limit.
        // With a 500 MB limit and 420 MB used, 420 + 100 ≥ 500 gives true; with 390 MB used the
        // sum is 490 and the result is false.
        return TrafficCount.getTraffic() + WARNING_TRAFFIC_IN_CONNECTED >= getMaxFreeTraffic() && (userDetail == null || userDetail.getIsvip() == USER_FREE);
    }

    public void disableRatePopup() {
        SharedPreferences.Editor editor = VPNApplication.getInstance().getPreferences().edit();
        editor.putBoolean(TAG_SHOULD_SHOW_RATE_POPUP, false);
        editor.apply();
    }

    public boolean shouldShowRatePopup() {
        // The popup is shown from the third connection on, until disableRatePopup clears the flag.
        return VPNApplication.getInstance().getPreferences().getBoolean(TAG_SHOULD_SHOW_RATE_POPUP, true) && getConnectedTime() >= 3;
    }

    /**
     * Returns the incremented count; for example, 0 stored becomes 1, which is stored and
     * returned.
     */
    public int addIdleTimeConnectVPN() {
        int idle = getIdleTimeConnectVPN();
        SharedPreferences.Editor editor = VPNApplication.getInstance().getPreferences().edit();
        idle++;
        editor.putInt(TAG_IDLE_TIME_USE_VPN, idle);
        editor.apply();
        return idle;
    }

    public void removeIdleTimeConnectVPN() {
        SharedPreferences.Editor editor = VPNApplication.getInstance().getPreferences().edit();
        editor.putInt(TAG_IDLE_TIME_USE_VPN, 0);
        editor.apply();
    }

    public int getIdleTimeConnectVPN() {
        SharedPreferences preferences = VPNApplication.getInstance().getPreferences();
        return preferences.getInt(TAG_IDLE_TIME_USE_VPN, 0);
    }

    public List<NotificationDetail> getListNotifications() {
        // Creates an empty list on first use so callers never get null; the same list object is
        // returned until updateListNotification replaces it.
        if (listNotifications == null)
            listNotifications = new ArrayList<>();
        return listNotifications;
    }

    public List<Integer> getListSeenNotification() {
        SharedPreferences preferences = VPNApplication.getInstance().getPreferences();
        // The stored form is ids each followed by a comma, such as "3,7,". split drops the
        // trailing empty piece, giving 3 and 7, and an empty string yields one empty piece, which
        // is skipped.
        String strListID = preferences.getString(TAG_SEEN_NOTIFICATION, "");
        List<Integer> seenIds = new ArrayList<>();
        try {
            String[] listID = strListID.split(",");
            for (String id : listID) {
                if (id == null || id.isEmpty())
                    continue;
                seenIds.add(Integer.valueOf(id));
            }
        } catch (Exception e) {
            AppTracker.error(TAG, e);
        }
        return seenIds;
    }

    public void updateListNotification(List<NotificationDetail> details) {
        if (details == null)
            return;
        // Flags each incoming detail whose id appears in the stored seen list, so seen state
        // survives a refetch; the inner break moves on after the first match.
        List<Integer> seenIds = this.getListSeenNotification();
        for (Integer id : seenIds) {
            for (NotificationDetail detail : details) {
                if (detail.getId() == id) {
                    detail.setSeen(true);
                    break;
                }
            }
        }
        this.listNotifications = details;
    }

    public boolean addSeenNotification(NotificationDetail seenDetail) {
        // A notification that is already seen returns false and causes no write.
        if (seenDetail.isSeen())
            return false;
        seenDetail.setSeen(true);

        // The stored string is rebuilt from the in-memory list, so it holds exactly the seen ids
        // of that list. seenDetail must be an element of that list for its id to be saved.
        StringBuilder builder = new StringBuilder();
        List<NotificationDetail> listData = this.getListNotifications();
        for (NotificationDetail detail : listData) {
            if (detail.isSeen()) {
                builder.append(detail.getId()).append(",");
            }
        }
        AppTracker.log(TAG, "Notification List : " + builder.toString());
        VPNApplication.getInstance().getPreferences().edit().putString(TAG_SEEN_NOTIFICATION, builder.toString()).apply();
        return true;
    }

    public int getTotalUnReadNotifications() {
        if (!isNotificationsDataValid)
            return 0;
        int unReadNotifications = 0;
        List<NotificationDetail> details = this.getListNotifications();
        for (NotificationDetail detail : details) {
            if (!detail.isSeen()) {
                unReadNotifications++;
            }
        }
        return unReadNotifications;
    }

    public boolean shouldShowRewardedVideo() {
        if (userDetail == null)
            return false;
        return userDetail.getVideoview() == 1;
    }

    public static boolean showShowTipRewardedVideo() {
        // True until disableShowTipRewardedVideo has stored the seen flag.
        return !VPNApplication.getInstance().getPreferences().getBoolean(UserManager.TAG_SEEN_REWARDED_VIDEO, false);
    }

    public static void disableShowTipRewardedVideo() {
        SharedPreferences.Editor editor = VPNApplication.getInstance().getPreferences().edit();
        editor.putBoolean(TAG_SEEN_REWARDED_VIDEO, true);
        editor.apply();
    }

    /**
     * The caller's listener, if any, receives each event after this manager has updated its own
     * state.
     */
    public void loadListNotification(Context context, @Nullable final RequestListener mRequestListener) {
        RequestLink linkRequest = new RequestLink(Links.getLinkNotifications());
        linkRequest.buildEncrypt();

        RequestStringGet requestStringGet = RequestStringGet.newRequest(linkRequest, false, "fetch_notification", new RequestListener() {
            @Override
            public void requestStart(String tag) {
                isFetchingNotifications = true;
                if (mRequestListener != null)
                    mRequestListener.requestStart(tag);
            }

            @Override
            public void requestSuccess(String tag, String response) {
                isFetchingNotifications = false;
                AppTracker.log(TAG, response);
                try {
                    NotificationObject object = new Gson().fromJson(response, NotificationObject.class);
                    // Only the first NotificationData of the response is used; a null or empty
                    // data list throws and goes to the catch.
                    NotificationData dataNotification = object.getData().get(0);
                    updateListNotification(dataNotification.getData());
                    // Set only after the list is replaced, and not cleared by later failures, so
                    // unread counts keep using the last good list.
                    isNotificationsDataValid = true;

                    if (mRequestListener != null)
                        mRequestListener.requestSuccess(tag, response);
                } catch (Exception e) {
                    AppTracker.error(TAG, e);
                    // An unreadable answer fails like a failed request.
                    if (mRequestListener != null)
                        mRequestListener.requestFail(tag, new ParseError(e));
                }
            }

            @Override
            public void requestFail(String tag, VolleyError error) {
                isFetchingNotifications = false;
                if (mRequestListener != null)
                    mRequestListener.requestFail(tag, error);
            }
        });
        requestStringGet.request();
    }
}
