/*
 * Holds a connectivity check and two server calls built the same way: a RequestLink is filled with
 * query values, its encrypted form is built and passed to RequestStringGet with a tag and a
 * listener, then request() sends it. reportVPNServerFail sends the failing server's IP with the
 * user's country and ignores the reply. rewardedVideo sends an ad reward's type and amount, parses
 * the JSON reply, and writes the reward into the application's UserManager; for free-traffic
 * rewards it also writes the new traffic totals.
 */
package com.security.supervpn.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.gson.Gson;
import com.security.supervpn.core.AppTracker;
import com.security.supervpn.database.reward.RewardData;
import com.security.supervpn.database.reward.RewardDetail;
import com.security.supervpn.database.reward.RewardObject;
import com.security.supervpn.database.user.UserDetail;
import com.security.supervpn.request.Links;
import com.security.supervpn.request.RequestLink;
import com.security.supervpn.request.RequestListener;
import com.security.supervpn.request.RequestStringGet;
import com.security.supervpn.user.UserManager;

import de.blinkt.openvpn.core.VPNApplication;

public class NetworkUtils {
    private static final String TAG = "NetworkUtils";

    public static boolean isNetworkOk(final Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager there is no way to check, so the method reports no
        // network.
        if (cm == null)
            return false;
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // if no network is available activeNetwork will be null, otherwise check if we are connected
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            return true;
        }else {
            return false;
        }
    }

    public static void reportVPNServerFail(final Context context, @Nullable String ip) {
        // A null IP leaves nothing to report, so no request is sent.
        if (ip == null)
            return;
        AppTracker.log(TAG, "report connect fail : " + ip);
        String country = Utils.getUserCountry(context);

        RequestLink requestLink = new RequestLink(Links.getLinkReportVPNServer());
        requestLink.put("country", country);
        requestLink.put("ip", ip);


        // The listener is empty because the report's outcome is not used, whether it succeeds or
        // fails.
        RequestStringGet mRequest = RequestStringGet.newRequest(requestLink.buildEncrypt(), false, "report_vpn_server", new RequestListener() {
            @Override
            public void requestStart(String tag) {}

            @Override
            public void requestSuccess(String tag, String result) {
            }

            @Override
            public void requestFail(String tag, VolleyError error) {
            }
        });
        mRequest.request();
    }

    public static void rewardedVideo(RewardItem rewardItem, @Nullable final RequestListener requestListener) {
        RequestLink requestLink = new RequestLink(Links.getLinkRewardedVideo());
        requestLink.put("type", rewardItem.getType());
        requestLink.put("amount", String.valueOf(rewardItem.getAmount()));


        // The caller's listener is told only of start and failure; on success this class updates
        // the user state itself and does not forward the result.
        RequestStringGet mRequest = RequestStringGet.newRequest(requestLink.buildEncrypt(), false, "rewarded_video", new RequestListener() {
            @Override
            public void requestStart(String tag) {
                if (requestListener != null)
                    requestListener.requestStart(tag);
            }

            @Override
            public void requestSuccess(String tag, String result) {
                AppTracker.log(TAG, "Result : \n" + result);
                try {
                    // The reply must hold a first data entry with a first detail entry. An empty
                    // list, a null parse from an empty body or malformed JSON throws before
                    // anything is stored and lands in the catch below.
                    RewardObject rewardObject = new Gson().fromJson(result, RewardObject.class);
                    RewardData rewardData = rewardObject.getData().get(0);
                    RewardDetail rewardDetail = rewardData.getData().get(0);
                    UserManager userManager = VPNApplication.getInstance().getUserManager();
                    userManager.setRewardDetail(rewardDetail);
                    // Only free-MB rewards change traffic: the server's totals replace the local
                    // ones, and refreshTraffic runs after both are set.
                    if (rewardDetail.getType() == Constants.REWARDED_TYPE_FREE_MB) {
                        UserDetail userDetail = VPNApplication.getInstance().getUserManager().getUserDetail();
                        userDetail.setTotalFreeTraffic(rewardDetail.getTotalFreeTraffic());
                        userDetail.setTotalUse(rewardDetail.getTotalUse());
                        userManager.refreshTraffic();
                    }
                }catch (Exception e){
                    AppTracker.error(TAG, e);
                }
            }

            @Override
            public void requestFail(String tag, VolleyError error) {
                if (requestListener != null)
                    requestListener.requestFail(tag, error);
            }
        });
        mRequest.request();
    }
}
