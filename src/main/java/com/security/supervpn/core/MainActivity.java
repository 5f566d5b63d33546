/*
 * Drives the VPN client's main screen. It gets the server location list from the cache in
 * VpnStatus or from a network request, shows the selected server, and starts the ConnectVPN screen
 * to connect. While the activity is in the foreground, VpnStatus state and byte-count callbacks
 * switch the connect and disconnect buttons, place a marker on a world map and refresh the
 * remaining free traffic. For non-VIP users it also loads a banner, an interstitial shown on exit,
 * and a rewarded video whose progress is tracked in rewardedState. The field currentLocation is
 * shared by all of these paths. Views must be found in onCreate before the location list is
 * applied, because applying it writes to them.
 */
package com.security.supervpn.core;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.security.supervpn.BuildConfig;
import com.security.supervpn.R;
import com.security.supervpn.ads.DisconnectDialog;
import com.security.supervpn.connect.ConnectVPN;
import com.security.supervpn.database.ApplicationHelper;
import com.security.supervpn.database.ApplicationObject;
import com.security.supervpn.database.LocationObject;
import com.security.supervpn.database.VirtualLocation;
import com.security.supervpn.database.reward.RewardDetail;
import com.security.supervpn.loadingfree.UnlockAppTutorialActivity;
import com.security.supervpn.notification.NotificationActivity;
import com.security.supervpn.payment.PaymentActivity;
import com.security.supervpn.request.Links;
import com.security.supervpn.request.RequestListener;
import com.security.supervpn.request.RequestStringGet;
import com.security.supervpn.user.TrafficCount;
import com.security.supervpn.user.UserManager;
import com.security.supervpn.util.Constants;
import com.security.supervpn.util.NetworkUtils;
import com.security.supervpn.util.ResourceUtil;
import com.security.supervpn.util.StringUtils;
import com.security.supervpn.util.TimerUtil;
import com.security.supervpn.view.ArcProgress;

import de.blinkt.openvpn.core.LogItem;
import de.blinkt.openvpn.core.VPNApplication;
import de.blinkt.openvpn.core.VpnStatus;

import java.util.ArrayList;

import net.frederico.showtipsview.ShowTipsBuilder;
import net.frederico.showtipsview.ShowTipsView;
import net.frederico.showtipsview.ShowTipsViewInterface;

public class MainActivity extends BaseActivity implements View.OnClickListener, VpnStatus.ByteCountListener, VpnStatus.LogListener, VpnStatus.StateListener, AppBarLayout.OnOffsetChangedListener {
    /**
     * Boolean intent extra. When it is true and no location is selected yet, loadDataSuccess
     * connects as soon as the server list is ready.
     */
    public static final String DIRECT_AUTO_CONNECT = "auto_connect";
    /**
     * Intent action. When the launching intent carries it, onCreate opens NotificationActivity on
     * top of this screen.
     */
    public static final String ACTION_SHOW_NOTIFICATION = "show_notification";
    /**
     * Fraction of the app bar's scroll range that must be collapsed before the toolbar buy button
     * fades in. With 0.9, the bar must be at least 90 percent collapsed.
     */
    private static final float PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR = 0.9f;
    private static final int ALPHA_ANIMATIONS_DURATION = 200;
    /**
     * Request code for choosing an app in SettingsAllowedApps. onActivityResult adds the chosen
     * app to the grid.
     */
    private static final int PICK_APP = 15;
    /**
     * Number of columns in the app grid.
     */
    private static final int APP_COLUMN = 3;
    /**
     * Request code for the ConnectVPN screen. A successful result reopens the server selection
     * dialog.
     */
    private static final int CHANGE_LOCAL = 33;
    /**
     * Toolbar buy button. It is hidden at start and faded in or out with the collapse of the app
     * bar.
     */
    TextView buynowToolbar;
    Button changeLocation;
    FragmentNavigationDrawer drawer;
    /**
     * Badge showing the unread notification count. onResume hides it when the count is zero.
     */
    @BindView(R.id.main_notification_number)
    TextView numberNewNotifications;
    RecyclerView listAppRecyclerView;
    ListAppAdapter listAppAdapter;
    TextView currentVPN;
    ImageView currentVPNFlag;
    TextView connect;
    TextView disconnect;
    TextView location;
    TextView destinationTitle;
    TextView totalTraffic;
    Toolbar toolbar;
    DisconnectDialog disconnectDialog;
    InterstitialAd exitInterstitialAd;
    @BindView(R.id.main_upgrade_vip)
    TextView userVipDetailTextView;
    AdView adView;
    RewardedVideoAd rewardedVideoAd;
    private ImageView mapImageView;
    private ImageView locationImageView;
    /**
     * Whether buynowToolbar is currently faded in. Each crossing of the threshold animates only
     * once.
     */
    private boolean mIsTheTitleVisible = false;
    /**
     * Server shown on screen and used by the connect button. It is set from VpnStatus, from the
     * loaded list, from the selection dialog, from a shortcut or from a connected-state update.
     */
    LocationObject.LocationDetail currentLocation;
    private ShowTipsView showtips;
    @BindView(R.id.main_rewarded_video_layout)
    View rewardedVideoButton;
    ViewGroup adsLayout;
    /**
     * Rewarded video progress. It moves from INVALID to LOADED to SHOW to ENDED to REWARDED, and
     * falls back to INVALID on a load failure.
     */
    int rewardedState = REWARDED_VIDEO_STATE_INVALID;
    @BindView(R.id.main_traffic_left_seekbar1)
    ArcProgress totalTrafficSeekbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppTracker.trackerScreen(this);
        setContentView(R.layout.activity_main);
        // Must follow setContentView, so that the @BindView fields resolve against the inflated
        // layout.
        ButterKnife.bind(this);

        //Setup toolbar
        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // Runs after setSupportActionBar because the drawer is wired to the toolbar.
        initDrawer();


        currentVPN = (TextView) findViewById(R.id.main_vpn_server_detail);
        currentVPNFlag = (ImageView) findViewById(R.id.main_vpn_contry_flag);
        connect = (TextView) findViewById(R.id.main_vpn_connect);
        disconnect = (TextView) findViewById(R.id.main_vpn_disconnect);
        totalTraffic = (TextView) findViewById(R.id.main_total_traffic_left);

        //Handle CollapsingToolbar
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.main_appbar);
        appBarLayout.addOnOffsetChangedListener(this);

        buynowToolbar = (TextView) findViewById(R.id.buy_vip_toolbar);
        // A zero-length fade to the invisible state hides the button at once. Fill-after keeps its
        // alpha at 0 until the bar collapses.
        startAlphaAnimation(buynowToolbar, 0, View.INVISIBLE);
        location = (TextView) findViewById(R.id.main_detail_location);
        changeLocation = (Button) findViewById(R.id.main_detail_change_location);
        changeLocation.setOnClickListener(this);
        listAppRecyclerView = (RecyclerView) findViewById(R.id.main_detail_list_apps);

        destinationTitle = (TextView) findViewById(R.id.main_vpn_connect_destination);
        ((TextView) findViewById(R.id.traffic_endless)).setText(Html.fromHtml(getString(R.string.vpn_infinity_data)));
        mapImageView = (ImageView) findViewById(R.id.main_detail_map);
        locationImageView = (ImageView) findViewById(R.id.main_detail_map_country_position);

        // The banner container is made visible only when the banner loads or when
        // updateVipUserView shows the free-user layout.
        adsLayout = (ViewGroup) findViewById(R.id.adsLayout);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_main_rectangle_medium));
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adsLayout.addView(adView);

        //Setup list apps
        showListAppsByVPN();

        //Connect VPN
        currentLocation = VpnStatus.getCurrentVPNConnected(this);
        if (currentLocation != null) {
            AppTracker.log(this, "data exist");
            loadDataSuccess(VpnStatus.getLocationObject());
        } else {
            AppTracker.log(this, "load data");
            loadLocation();
        }

        findViewById(R.id.main_unlock_app_tut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, UnlockAppTutorialActivity.class));
            }
        });

        //Handle ads
        exitInterstitialAd = new InterstitialAd(this);
        exitInterstitialAd.setAdUnitId(getString(R.string.admob_connected_interstitial));
        exitInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (!isFinishing()) {
                    showProgressExitApp();
                }
            }
        });

        // Events from this listener drive rewardedState and decide when the earned reward is
        // shown.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                AppTracker.log(MainActivity.this, "onRewardedVideoAdLoaded");
                // A loaded video makes the rewarded button eligible to appear.
                rewardedState = REWARDED_VIDEO_STATE_LOADED;
                updateRewardedVideoButton();
            }

            @Override
            public void onRewardedVideoAdOpened() {
                AppTracker.log(MainActivity.this, "onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoStarted() {
                AppTracker.log(MainActivity.this, "onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                AppTracker.log(MainActivity.this, "onRewardedVideoAdClosed");
                // The ad has closed, so any reward already recorded can be shown now.
                rewardedState = REWARDED_VIDEO_STATE_ENDED;
                handleRewardedResult();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                AppTracker.log(MainActivity.this, "onRewarded");
                // Reports the earned reward through NetworkUtils. If the response arrives after
                // the ad has closed (state ENDED), the success callback shows the result. If it
                // arrives earlier, the close callback shows it instead.
                NetworkUtils.rewardedVideo(rewardItem, new RequestListener() {
                    @Override
                    public void requestStart(String url) {

                    }

                    @Override
                    public void requestSuccess(String url, String result) {
                        if (rewardedState == REWARDED_VIDEO_STATE_ENDED) {
                            handleRewardedResult();
                        }
                    }

                    @Override
                    public void requestFail(String url, VolleyError error) {

                    }
                });
                //Hide Video Button
                updateRewardedVideoButton();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                AppTracker.log(MainActivity.this, "onRewardedVideoAdLeftApplication");
                // The result is handled without changing rewardedState.
                handleRewardedResult();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                AppTracker.log(MainActivity.this, "onRewardedVideoAdFailedToLoad");
                // Resetting to INVALID lets requestAds start a new load.
                rewardedState = REWARDED_VIDEO_STATE_INVALID;
            }

            @Override
            public void onRewardedVideoCompleted() {

            }

        });
        // Ads are requested after every listener is attached, so no load event is missed.
        requestAds();
        //Disconnect Dialog
        disconnectDialog = new DisconnectDialog(this, userManager);

        //handle show notification when start
        if (getIntent() != null && ACTION_SHOW_NOTIFICATION.equals(getIntent().getAction())) {
            Intent intent = new Intent(this, NotificationActivity.class);
            startActivity(intent);
        }
    }

    /**
     * States for rewardedState. requestAds loads a new video only while the state is INVALID.
     * showRewardedVideo plays one only while it is LOADED.
     */
    private static final int REWARDED_VIDEO_STATE_INVALID = -1;
    private static final int REWARDED_VIDEO_STATE_LOADED = 0;
    private static final int REWARDED_VIDEO_STATE_SHOW = 1;
    private static final int REWARDED_VIDEO_STATE_ENDED = 2;
    private static final int REWARDED_VIDEO_STATE_REWARDED = 3;

    /**
     * Suggests buying VIP whenever the traffic warning is set, for any user. Only non-VIP users
     * get the interstitial, the banner and possibly a rewarded video.
     */
    private void requestAds() {
        if (userManager.isWarningTrafficLeft()) {
            showSuggestVIPPopup();
        }
        if (!userManager.isVip()) {
            AdRequest interstitialRequest = new AdRequest.Builder().build();
            exitInterstitialAd.loadAd(interstitialRequest);
            AdRequest adRequest = new AdRequest.Builder().build();
            // The banner container becomes visible only after an ad actually loads. Failures are
            // only logged.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adsLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    AppTracker.error(MainActivity.this, " onAdFailedToLoad - Code : " + errorCode);
                }
            });
            adView.loadAd(adRequest);
            //Request for Rewarded Video
            if (rewardedState == REWARDED_VIDEO_STATE_INVALID && userManager.shouldShowRewardedVideo()) {
                rewardedVideoAd.loadAd(getString(R.string.admob_main_rewarded_video), new AdRequest.Builder().build());
            }
        }
    }

    /**
     * The button is visible only for a non-VIP user with a loaded video who is still allowed
     * rewarded videos. The tip overlay appears only until "got it" or a back press disables it.
     */
    private void updateRewardedVideoButton() {
        if (!userManager.isVip() && rewardedState == REWARDED_VIDEO_STATE_LOADED && userManager.shouldShowRewardedVideo()) {
            rewardedVideoButton.setVisibility(View.VISIBLE);
            if (UserManager.showShowTipRewardedVideo()) {
                showtips = new ShowTipsBuilder(this)
                        .setTarget(rewardedVideoButton)
                        .setTitle(getString(R.string.rewarded_video_title))
                        .setDescription(getString(R.string.rewarded_video_description))
                        .setDelay(500)
                        .setBackgroundAlpha(180)
                        .setCloseButtonColor(getResources().getColor(R.color.primary))
                        .setCloseButtonTextColor(Color.WHITE)
                        .build();
                showtips.setCallback(new ShowTipsViewInterface() {
                    @Override
                    public void gotItClicked() {
                        UserManager.disableShowTipRewardedVideo();
                    }
                });
                showtips.show(this);
            }
        } else {
            rewardedVideoButton.setVisibility(View.GONE);
        }
    }

    /**
     * rewardedVideoAd.isLoaded() is checked as well as the state, so a stale LOADED state does not
     * call show(). After show, the state becomes SHOW.
     */
    private void showRewardedVideo() {
        if (!userManager.isVip() && rewardedState == REWARDED_VIDEO_STATE_LOADED && userManager.shouldShowRewardedVideo() && rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
            rewardedState = REWARDED_VIDEO_STATE_SHOW;
        }
    }

    /**
     * Called from the close, left-application and report-success callbacks and from
     * updateVipUserView. With no stored reward, the state is rebuilt from the SDK's loaded flag
     * and the button is refreshed. Otherwise the reward is shown once and cleared, so later
     * callers find null.
     */
    private void handleRewardedResult() {
        final RewardDetail reward = userManager.getRewardDetail();
        if (reward == null) {
            //Load More
            rewardedState = rewardedVideoAd.isLoaded() ? REWARDED_VIDEO_STATE_LOADED : REWARDED_VIDEO_STATE_INVALID;
            updateRewardedVideoButton();
            return;
        }
        // A free-data reward changes the remaining traffic, so the counter is refreshed before the
        // message appears.
        if (reward.getType() == Constants.REWARDED_TYPE_FREE_MB) {
            updateTrafficCount(true);
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage(reward.getDesc())
                    .setPositiveButton(R.string.button_ok, null);
            builder.show();

        } else if (reward.getType() == Constants.REWARDED_TYPE_CODE) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage(reward.getDesc())
                    .setNegativeButton(R.string.button_cancel, null)
                    .setPositiveButton(R.string.button_enter_code_now, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(MainActivity.this, PaymentActivity.class);
                            intent.setAction("show_dialog_enter_code");
                            intent.putExtra("tag_sale_code", reward.getCode());
                            startActivity(intent);
                        }
                    });
            builder.show();
        }
        // Reached for any non-null reward, including types not matched above.
        rewardedState = REWARDED_VIDEO_STATE_REWARDED;
        userManager.setRewardDetail(null);
    }

    /**
     * Both buttons dismiss the dialog. An exception from dismiss is logged rather than thrown.
     */
    private void showSuggestVIPPopup() {
        View view = getLayoutInflater().inflate(R.layout.dialog_suggest_buy_vip, null);
        ((TextView) view.findViewById(R.id.vip_suggestion_description)).setText(Html.fromHtml(getString(R.string.vip_suggestion_description)));
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog)
                .setView(view)
                .create();
        Button buyVipButton = (Button) view.findViewById(R.id.vip_suggestion_buy_vip);
        Button noBuyVipButton = (Button) view.findViewById(R.id.vip_suggestion_no_buy_vip);
        buyVipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyorupdateVip();
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    AppTracker.log(MainActivity.this, Log.getStackTraceString(e));
                }
            }
        });
        noBuyVipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    AppTracker.log(MainActivity.this, Log.getStackTraceString(e));
                }
            }
        });
        dialog.show();
    }

    /**
     * The drawer fragment comes from the layout. setUp needs the toolbar already set.
     */
    void initDrawer() {
        drawer = (FragmentNavigationDrawer) getSupportFragmentManager().findFragmentById(R.id.navigation_fragment);
        drawer.setUp(R.id.navigation_fragment, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
    }

    /**
     * The offset runs from 0 when the bar is expanded to minus the total scroll range when it is
     * collapsed. For example, a range of 400 and an offset of -380 give 0.95, which shows the
     * toolbar button.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(offset) / (float) maxScroll;
        handleToolbarTitleVisibility(percentage);
    }

    /**
     * Changes only the drawn alpha, not the view's visibility property. Fill-after holds the final
     * alpha once the animation ends. This applies on every path, including the VISIBLE one that
     * fades in from 0.
     */
    public static void startAlphaAnimation(View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    /**
     * The flag makes a fade start only when the threshold is crossed, not on every offset
     * callback.
     */
    private void handleToolbarTitleVisibility(float percentage) {
        if (percentage >= PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR) {
            if (!mIsTheTitleVisible) {
                startAlphaAnimation(buynowToolbar, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsTheTitleVisible = true;
            }
        } else {

            if (mIsTheTitleVisible) {
                startAlphaAnimation(buynowToolbar, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsTheTitleVisible = false;
            }
        }
    }

    /**
     * loadDataStart runs when the request starts. The response is handled by loadDataSuccess and a
     * network failure by loadDataFail.
     */
    private void loadLocation() {
        AppTracker.log(this, "Load list Local Server");
        String url = Links.getLinkListLocation();
        // Tagged "list_location" and limited by the VPN server timeout.
        RequestStringGet.newRequest(url, false, "list_location", new RequestListener() {
            @Override
            public void requestStart(String url) {
                loadDataStart();
            }

            @Override
            public void requestSuccess(String url, String result) {
                LocationObject locations = null;
                try {
                    // Malformed JSON is logged and leaves locations null.
                    locations = new Gson().fromJson(result, LocationObject.class);
                } catch (JsonSyntaxException e) {
                    AppTracker.error(MainActivity.this, e);
                }
                // An answer of another shape fails like an empty one.
                loadDataSuccess(locations);
            }

            @Override
            public void requestFail(String url, VolleyError error) {
                loadDataFail(error.toString());
            }
        }).timeout(Constants.VPN_SERVER_TIMEOUT).request();
    }

    /**
     * There are three layouts. VIP users get the VIP panel with no ads, with subscription text or
     * days left. The free-VPN build flavor shows the VIP panel to everyone. Other free users get
     * the free panel, visible ads and any pending reward. In every case it ends by refreshing
     * traffic, which does nothing for VIP users.
     */
    private void updateVipUserView() {
        //Default view
        AppTracker.log(this, "updateVipUserView");
        drawer.updateUserView();
        if (userManager.isVip()) {
            findViewById(R.id.main_userfree_detail).setVisibility(View.GONE);
            findViewById(R.id.main_uservip_detail).setVisibility(View.VISIBLE);
            adsLayout.setVisibility(View.GONE);
            buynowToolbar.setText(R.string.vpn_change_plan_vip);
            if (userManager.getVipType() == UserManager.USER_VIP_SUBSCRIPTION) {
                userVipDetailTextView.setText(R.string.vip_user_detail_subscription);
            } else {
                userVipDetailTextView.setText(getString(R.string.vip_user_detail, TimerUtil.daysLeft(userManager)));
            }
        } else if (BuildConfig.FLAVOR.equals(Constants.VERSION_FREE_VPN)) {
            buynowToolbar.setText(R.string.vpn_change_plan_vip);
            findViewById(R.id.main_userfree_detail).setVisibility(View.GONE);
            findViewById(R.id.main_uservip_detail).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.main_userfree_detail).setVisibility(View.VISIBLE);
            findViewById(R.id.main_uservip_detail).setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            handleRewardedResult();
        }
        updateTrafficCount(true);
    }

    /**
     * VIP users only get the VIP panel. Everyone else gets a traffic refresh.
     */
    private void getTotalTraffic() {
        VPNApplication app = VPNApplication.getInstance();
        if (app.getUserManager().isVip()) {
            findViewById(R.id.main_userfree_detail).setVisibility(View.GONE);
            findViewById(R.id.main_uservip_detail).setVisibility(View.VISIBLE);
        } else {
            updateTrafficCount(true);
        }
    }

    /**
     * Computes megabytes left with integer division and sets the label and the arc. For example,
     * if the subtraction and division give 350, the label shows 350 and the progress is 35. The
     * label reads "0" when nothing is left. The smooth flag does not change what is shown.
     */
    private void updateTrafficCount(boolean smooth) {
        UserManager userManager = VPNApplication.getInstance().getUserManager();
        long userTrafficUsed = TrafficCount.getTraffic();
        // VIP users have no quota, so the traffic views are left as they are.
        if (userManager.isVip()) {
            return;
        }
        // remaining free traffic in MB
        long trafficLeft = (userManager.getMaxFreeTraffic() - userTrafficUsed) / TrafficCount.MEGABYTE_TO_BYTE;
        if (trafficLeft <= 0)
            totalTraffic.setText("0");
        else
            totalTraffic.setText(getString(R.string.my_main_activity_total_traffic, trafficLeft));
        int progress = (int) (trafficLeft / 10);
        if (smooth)
            totalTrafficSeekbar.setProgress(progress);
        else
            totalTrafficSeekbar.setProgress(progress);
    }

    //Load Server VPN
    private void loadDataStart() {
        AppTracker.log(this, "fetch list Server");
        currentVPN.setText(R.string.my_main_activity_config_loading);
        currentVPNFlag.setImageResource(R.drawable.ic_file_download_white_24dp);
        connect.setEnabled(false);
    }

    /**
     * Accepts the list only if it is present, its error code is REQUEST_SUCCESS and the first
     * group holds at least one server. The list is then cached in VpnStatus, where the
     * change-location and shortcut paths read it. Any exception, such as an empty group list, goes
     * to the "exception" failure path.
     */
    private void loadDataSuccess(final LocationObject locations) {
        AppTracker.log(this, "load list Server Success!");
        if (locations == null || locations.getError() != Constants.REQUEST_SUCCESS) {
            loadDataFail("fail");
            return;
        }
        try {
            final ArrayList<LocationObject.LocationDetail> locationDetails = locations.getData().get(0).getData();
            if (locationDetails == null || locationDetails.size() == 0) {
                loadDataFail("empty");
                return;
            }
            VpnStatus.setLocation(locations);
            // A server is picked only if none is selected yet, so an existing connection keeps its
            // server.
            if (currentLocation == null) {

                String countryShort = VPNApplication.getInstance().getUserManager().getLastConnectedLocation();
                int local = 0;
                // Picks the last connected country. If it appears more than once, the last match
                // wins; if it is absent, index 0 is used. For example, with [US, JP, DE] and "JP"
                // saved, index 1 is chosen.
                for (int i = 0; i < locationDetails.size(); i++)
                    if (locationDetails.get(i).getCountryShort().equals(countryShort)) local = i;
                currentLocation = locationDetails.get(local);
                SharedPreferences pref = VPNApplication.getInstance().getPreferences();
                // Connects automatically in three cases: a saved country together with the
                // auto-connect-at-start preference, the auto-connect-at-boot preference, or the
                // DIRECT_AUTO_CONNECT extra.
                if ((!StringUtils.isEmpty(countryShort) && pref.getBoolean(UserManager.TAG_AUTO_CONNECT_WHEN_START, false)) || pref.getBoolean(UserManager.TAG_AUTO_CONNECT_WHEN_DEVICE_BOOT, false) || getIntent().getBooleanExtra(DIRECT_AUTO_CONNECT, false))
                    connectVPN(currentLocation);
            }
            connect.setEnabled(true);
            currentVPN.setText(Html.fromHtml(getString(R.string.vpn_title, currentLocation.getCountryLong())));
            currentVPNFlag.setImageResource(ResourceUtil.getFlagFromCountryShort(this, currentLocation.getCountryShort()));
            // Replaces the retry listener set by loadDataFail, so tapping the label now opens
            // server selection.
            currentVPN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSelectionLocation(locationDetails);
                }
            });
        } catch (Exception e) {
            AppTracker.log(this, Log.getStackTraceString(e));
            loadDataFail("exception");
        }
    }

    /**
     * Selects the matching server from the cached list, using the same last-match, default-0 rule
     * as loadDataSuccess, but never connects. It returns silently when nothing is cached.
     */
    public void showConnectDetailFromShortcut(String countryShort) {
        ArrayList<LocationObject.LocationDetail> locationDetails = null;
        try {
            locationDetails = VpnStatus.getLocationObject().getData().get(0).getData();
        } catch (Exception e) {
            AppTracker.error(MainActivity.this, Log.getStackTraceString(e));
        }
        if (locationDetails == null || locationDetails.size() == 0) {
            return;
        }
        int local = 0;
        for (int i = 0; i < locationDetails.size(); i++)
            if (locationDetails.get(i).getCountryShort().equals(countryShort)) local = i;
        currentLocation = locationDetails.get(local);
        currentVPN.setText(Html.fromHtml(getString(R.string.vpn_title, currentLocation.getCountryLong())));
        currentVPNFlag.setImageResource(ResourceUtil.getFlagFromCountryShort(MainActivity.this, currentLocation.getCountryShort()));
    }

    /**
     * Reads the cached list. A missing list or group is logged instead of thrown.
     */
    public void showSelectionLocation() {
        try {
            final ArrayList<LocationObject.LocationDetail> locationDetails = VpnStatus.getLocationObject().getData().get(0).getData();
            showSelectionLocation(locationDetails);
        } catch (Exception e) {
            AppTracker.error(MainActivity.this, e);
        }
    }

    /**
     * The ListServerAdapter draws the rows, while countryLong supplies the title for the chosen
     * row. A choice updates the selection and reconnects only if a VPN session is already active.
     */
    private void showSelectionLocation(final ArrayList<LocationObject.LocationDetail> locationDetails) {
        if (locationDetails == null) {
            return;
        }
        final String[] countryLong = new String[locationDetails.size()];
        for (int i = 0; i < locationDetails.size(); i++)
            countryLong[i] = locationDetails.get(i).getCountryLong();

        new AlertDialog.Builder(MainActivity.this)
                .setAdapter(new ListServerAdapter(this, locationDetails), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        currentVPN.setText(Html.fromHtml(getString(R.string.vpn_title, countryLong[which])));
                        currentVPNFlag.setImageResource(ResourceUtil.getFlagFromCountryShort(MainActivity.this, locationDetails.get(which).getCountryShort()));
                        currentLocation = locationDetails.get(which);
                        if (VpnStatus.isVPNActive()) {
                            connectVPN(currentLocation);
                        }
                    }
                }).show();
    }

    /**
     * Turns the server label into a retry button that calls loadLocation again. Connect stays
     * disabled.
     */
    private void loadDataFail(String errorCode) {
        AppTracker.log(this, "loadDataFail:" + errorCode);
        currentVPN.setText(R.string.my_main_activity_config_loadfail);
        currentVPN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadLocation();
            }
        });
        currentVPNFlag.setImageResource(R.drawable.ic_refresh_white_24dp);
        connect.setEnabled(false);
    }

    //List Apps
    private void showListAppsByVPN() {
        listAppAdapter = new ListAppAdapter(this, ApplicationHelper.getListApp(this));
        listAppAdapter.setListener(new ListAppAdapter.OnItemEvent() {
            @Override
            public void onClick(View view, int position) {
                ApplicationObject app = listAppAdapter.getItem(position);
                if (app == null) {
                    //Choose app
                    Intent intent = new Intent(MainActivity.this, SettingsAllowedApps.class);
                    startActivityForResult(intent, PICK_APP);
                } else {
                    AppDetailDialog.newInstance(app).show(getSupportFragmentManager(), null);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, APP_COLUMN);
        listAppRecyclerView.setLayoutManager(gridLayoutManager);
        listAppRecyclerView.setAdapter(listAppAdapter);
    }

    /**
     * The drawer is closed before any click is handled.
     */
    @Override
    public void onClick(View v) {
        drawer.closeDrawer();
        switch (v.getId()) {
            case R.id.main_notification_layout:
                Intent intent = new Intent(MainActivity.this, NotificationActivity.class);
                startActivity(intent);
                break;
            case R.id.main_vpn_connect:
                AppTracker.trackerButton(this, "MainConnect");
                AppTracker.log(this, "Connect click!");
                if (currentLocation != null) {
                    connectVPN(currentLocation);
                }
                break;
            case R.id.main_rewarded_video_layout:
                showRewardedVideo();
                break;
            case R.id.main_vpn_disconnect:
                AppTracker.trackerButton(this, "MainDisconnect");
                disconnectDialog.showDisconnectDialog();
                break;
            case R.id.main_vpn_buy_vip:
            case R.id.main_upgrade_vip:
            case R.id.buy_vip_toolbar:
                AppTracker.trackerButton(this, "BuyVip");
                buyorupdateVip();
                break;
            case R.id.main_detail_change_location:
                AppTracker.trackerButton(this, "ChangeLocation");
                try {
                    final ArrayList<LocationObject.LocationDetail> locationDetails = VpnStatus.getLocationObject().getData().get(0).getData();
                    showSelectionLocation(locationDetails);
                } catch (Exception e) {
                    AppTracker.log(this, Log.getStackTraceString(e));
                }
        }
    }

    /**
     * Does nothing in the free-VPN build flavor. Otherwise it opens the payment screen.
     */
    public void buyorupdateVip() {
        if (BuildConfig.FLAVOR.equals(Constants.VERSION_FREE_VPN)) {
            return;
        }
        Intent intent = new Intent(this, PaymentActivity.class);
        startActivity(intent);
    }

    //Connect VPN
    public void connectVPN(LocationObject.LocationDetail location) {
        if (TrafficCount.getTraffic() >= userManager.getMaxFreeTraffic() && !userManager.isVip()) {
            buyorupdateVip();
            AppTracker.trackerStatus(this, "BuyVipToConnect");
        } else {
            Intent intent = new Intent(this, ConnectVPN.class);
            intent.putExtra(ConnectVPN.COUNTRY_SHORT, location.getCountryShort());
            intent.putExtra(ConnectVPN.COUNTRY_LONG, location.getCountryLong());
            intent.setAction(Intent.ACTION_MAIN);
            startActivityForResult(intent, CHANGE_LOCAL);
        }
    }


    @Override
    protected void onResume() {
        AppTracker.log(this, "onResume");
        rewardedVideoAd.resume(this);
        super.onResume();
        // Skipped while sign-in or a user data fetch is running. Their completion callbacks
        // refresh the view instead.
        if (!isUserAuthenticating && !isFetchingUserData) {
            updateVipUserView();
        }
        // Registered here and removed in onPause, so VPN callbacks touch the views only while the
        // screen is in the foreground.
        VpnStatus.addByteCountListener(this);
        VpnStatus.addLogListener(this);
        VpnStatus.addStateListener(this);
        getTotalTraffic();
        //notification
        int totalUnreadNotification = userManager.getTotalUnReadNotifications();
        if (totalUnreadNotification == 0) {
            numberNewNotifications.setVisibility(View.GONE);
        } else {
            numberNewNotifications.setVisibility(View.VISIBLE);
            numberNewNotifications.setText(String.valueOf(totalUnreadNotification));
        }
    }

    @Override
    protected void onPause() {
        rewardedVideoAd.pause(this);
        super.onPause();
        VpnStatus.removeByteCountListener(this);
        VpnStatus.removeLogListener(this);
        VpnStatus.removeStateListener(this);
    }

    @Override
    protected void onDestroy() {
        // Releases the rewarded video and banner before the activity goes away.
        rewardedVideoAd.destroy(this);
        adView.destroy();
        super.onDestroy();
    }

    /**
     * Called by VpnStatus for traffic updates. The refresh is moved to the UI thread because it
     * writes to views.
     */
    @Override
    public void updateByteCount(long in, long out, long diffIn, long diffOut) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateTrafficCount(false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppTracker.log(this, "onActivityResult - requestCode : " + requestCode + ", resultCode : " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_APP && resultCode == RESULT_OK) {
            // An id of 0 is used when the extra is missing. If no app is found, nothing is added.
            ApplicationObject app = ApplicationHelper.getApp(this, data.getLongExtra("id", 0));
            if (app != null)
                listAppAdapter.addItem(app);
        } else if (requestCode == CHANGE_LOCAL && resultCode == RESULT_OK) {
            showSelectionLocation();
        }
    }

    /**
     * Back press order: close the tip overlay (and disable it for good), then close the disconnect
     * dialog, then show the exit interstitial to a non-VIP user, and only then leave.
     */
    @Override
    public void onBackPressed() {
        if (showtips != null && showtips.getParent() != null) {
            try {
                UserManager.disableShowTipRewardedVideo();
                showtips.setVisibility(View.GONE);
                ((ViewGroup) getWindow().getDecorView()).removeView(showtips);
                showtips = null;
            } catch (Exception e) {
                AppTracker.error(this, e);
            }
        } else if (disconnectDialog.isDialogShowing()) {
            disconnectDialog.dismissDisconnectDialog();
        } else if (!userManager.isVip() && exitInterstitialAd.isLoaded()) {
            AppTracker.trackerButton(this, "ShowInterstitialEnd");
            exitInterstitialAd.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows a leaving message for 1500 ms before finishing. The Handler is created on the UI
     * thread, which runs the delayed dismissal.
     */
    void showProgressExitApp() {
        final ProgressDialog mProgressDialog = new ProgressDialog(this, R.style.AppTheme_Dialog);
        mProgressDialog.setMessage(getString(R.string.message_leaving_app));
        mProgressDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();
                finish();
            }
        }, 1500);
    }

    /**
     * Runs on the UI thread. When connected, it shows disconnect, resolves the server and places
     * the map marker. In the two connecting states it also shows disconnect. Any other state shows
     * connect, and the not-connected and unknown states also clear the location text. Every
     * non-connected state resets the map and hides the marker.
     */
    @Override
    public void updateState(String state, String logmessage, int localizedResId, final VpnStatus.ConnectionStatus level) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (level == VpnStatus.ConnectionStatus.LEVEL_CONNECTED) {
                    connect.setVisibility(View.GONE);
                    disconnect.setVisibility(View.VISIBLE);
                    //set current state
                    LocationObject.LocationDetail newLocation = VpnStatus.getCurrentVPNConnected(MainActivity.this);
                    // If neither the current nor the newly reported server is known, the buttons
                    // are switched but the map and texts are left as they are.
                    if (currentLocation == null && newLocation == null) {
                        AppTracker.log(this, "Fail to get current Connection VPN, or current was exist data in Layout");
                        return;
                    } else if (newLocation != null) {
                        currentLocation = newLocation;
                    }

                    location.setText(currentLocation.getCountryLong());
                    destinationTitle.setText(R.string.main_vpn_connected);
                    final VirtualLocation virtualLocation = VPNApplication.getLocation(currentLocation.getCountryShort());
                    int id = ResourceUtil.getMapFromLocationIndex(MainActivity.this, virtualLocation.getMapindex());
                    mapImageView.setImageResource(id);
                    AppTracker.log(MainActivity.this, "update location Country : ");
                    // The map's size is 0 until layout, so the marker is placed just before
                    // drawing. The listener removes itself so it runs once.
                    mapImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            mapImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                            // The marker is centred horizontally on the point, and its bottom
                            // edge sits on the point.
                            int markerWidth = getResources().getDimensionPixelOffset(R.dimen.item_country_location_width);
                            int markerHeight = getResources().getDimensionPixelOffset(R.dimen.item_country_location_height);
                            // Location coordinates on an 800 by 400 grid are scaled to the map's
                            // pixel size. Multiplying before dividing keeps integer precision. For
                            // example, a width of 1600 and an x of 200 give 400, minus half the
                            // marker width.
                            int x = (mapImageView.getWidth() * virtualLocation.getX() / 800) - (markerWidth / 2);
                            int y = (mapImageView.getHeight() * virtualLocation.getY() / 400) - markerHeight;
                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(markerWidth, markerHeight);
                            lp.setMargins(x, y, 0, 0);

                            locationImageView.setLayoutParams(lp);
                            locationImageView.setVisibility(View.VISIBLE);
                            return true;
                        }
                    });

                } else {
                    connect.setVisibility(View.VISIBLE);
                    disconnect.setVisibility(View.GONE);
                    if (level == VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED || level == VpnStatus.ConnectionStatus.UNKNOWN_LEVEL) {
                        location.setText(R.string.main_detail_localtion_not_detected);
                    } else if (level == VpnStatus.ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET || level == VpnStatus.ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED) {
                        connect.setVisibility(View.GONE);
                        disconnect.setVisibility(View.VISIBLE);
                    }
                    destinationTitle.setText(R.string.main_vpn_connect_destination);

                    mapImageView.setImageResource(R.drawable.background_wm_0);
                    locationImageView.setVisibility(View.GONE);
                }
            }
        });
    }

    //Google sign in
    @Override
    public void googleSignInCompleted(String userToken) {
        AppTracker.log(this, "googleSignInCompleted");
        requestUserData(userManager.getUserIdToken(), null, null);
    }

    //Web backend
    @Override
    public void onFetchUserDataCompleted() {
        AppTracker.log(this, "onFetchUserDataCompleted");
        updateVipUserView();
    }

    @Override
    public void onAuthenticationFail(String message) {
        AppTracker.log(this, "onAuthenticationFail : " + message);
        updateVipUserView();
    }

    /**
     * Shows an error only if the activity is not finishing. The user can either retry the same
     * request or close the screen. Any exception while showing the dialog is logged.
     */
    @Override
    public void onFetchUserDataFailed(String message) {
        AppTracker.log(this, "onFetchUserDataFailed : " + message);
        try {
            if (!isFinishing()) {
                new AlertDialog.Builder(this, R.style.AppTheme_Dialog)
                        .setMessage(message)
                        .setPositiveButton(R.string.button_try_again, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestUserData(userManager.getUserIdToken(), null, null);
                            }
                        })
                        .setNegativeButton(R.string.button_exit_app, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();

            }
        } catch (Exception e) {
            AppTracker.error(this, e);
        }
    }

    /**
     * Refreshes the layout after the signed-in user's data has been cleared.
     */
    @Override
    public void onUserDataCleared() {
        AppTracker.log(this, "onClearAuthenticationUser");
        updateVipUserView();
    }

    @Override
    public void newLog(LogItem logItem) {
    }
}
