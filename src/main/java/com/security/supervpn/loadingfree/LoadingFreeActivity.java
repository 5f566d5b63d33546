/*
 * Decides which screen to open and whether a full-screen ad comes first. onCreate reads the target
 * from the "direct" extra, builds a notification record from string extras, starts a config fetch,
 * creates the ad with its timeout, and then shows either the tutorial once or the loading screen.
 * directToActivity is the single exit: the ad listener, the timeout runnable and the user-data
 * callbacks all call it. The flags isShowLoadingScreen, isAdShowing and isAdTimeOut decide whether
 * it waits, shows the ad, or starts the target and finishes. initInterstitialAd must run before
 * setupLoadingData, because showLoading requests an ad on that object.
 */
package com.security.supervpn.loadingfree;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.security.supervpn.R;
import com.security.supervpn.connect.ConnectVPN;
import com.security.supervpn.core.AppConfig;
import com.security.supervpn.core.AppTracker;
import com.security.supervpn.core.BaseActivity;
import com.security.supervpn.core.MainActivity;
import com.security.supervpn.database.notification.NotificationDetail;
import com.security.supervpn.notification.NotificationType;
import com.security.supervpn.util.Constants;

public class LoadingFreeActivity extends BaseActivity {
	static final String TAG = "LoadingFreeActivity";
	/**
	 * Set by showLoading and never cleared. Until it is set, directToActivity returns at once, so
	 * nothing navigates while the tutorial is up.
	 */
	private boolean isShowLoadingScreen = false;
	/**
	 * True from show() until onAdClosed. directToActivity waits while it is set.
	 */
	private boolean isAdShowing = false;
	/**
	 * Set only by the timeout runnable and never cleared. Once it is true, a still-loading ad no
	 * longer blocks navigation.
	 */
	private boolean isAdTimeOut = false;
	private InterstitialAd loadingInterstitialAd;

    public static final String NOTIFICATION_DATA = "notification_data";
    /**
     * Non-null only when an intent carried a non-empty "id". It sends the default branch of
     * directToActivity to the notification screen.
     */
    NotificationDetail notificationDetail = null;
    /**
     * Intent cần truyền vào:
     * Key: direct
     * Giá trị có thể là:
     * - DIRECT_MAIN: Vào thẳng MainActivity
     * 0
     * - DIRECT_CONNECT: Vào thẳng ConnectVPN
     * 1
     * - DIRECT_PAYMENT: Vào thẳng MainActivity
     * 2
     * - DIRECT_MAIN_AUTO_CONNECT: Vào thẳng MainActivity và tự động connect
     * 3
     **/
    public static final String DIRECT = "direct";
    /**
     * Any other value, including a missing extra, lands in the default branch of directToActivity,
     * the same as DIRECT_MAIN.
     */
    public static final int DIRECT_MAIN = 0;
    public static final int DIRECT_CONNECT = 1;
    public static final int DIRECT_PAYMENT = 2;
    public static final int DIRECT_MAIN_AUTO_CONNECT = 3;
    /**
     * Read once in onCreate; onNewIntent does not change it.
     */
    int direct;

    Handler handler = new Handler();

	/**
	 * Example: if the ad is still loading after AD_TIME_OUT, this sets isAdTimeOut, so
	 * directToActivity skips the wait and navigates without the ad.
	 */
	private final Runnable timeoutAdsRunnable = new Runnable() {
		@Override
		public void run() {
			isAdTimeOut = true;
			AppTracker.log(TAG, "Loading Ad Time Out");
			directToActivity();
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppTracker.trackerScreen(this);
		setContentView(R.layout.layout_loading);
		// get data from intent
        Intent intent = getIntent();
        direct = intent.getIntExtra(DIRECT, DIRECT_MAIN);// mặc định là vào MainActivity nếu không có data
        handleDataFromNotification(intent);
		// init data
		initAppConfig();
		initInterstitialAd();
        setupLoadingData();
        if(isShowLoadingScreen) {
            requestNewInterstitialAd();
        }
	}

    /**
     * All values arrive as strings, and "id" and "type" are parsed as ints. A non-numeric value
     * throws NumberFormatException, which is logged and leaves a record holding only the fields
     * set before the failure. For example, id "x" leaves every field unset, yet the record is
     * still non-null.
     */
    private void handleDataFromNotification(Intent intent) {
        // A missing or empty id keeps any earlier record, so a later intent without an id does not
        // clear it.
        if (intent.getStringExtra("id") != null && !intent.getStringExtra("id").equals("")) {
            notificationDetail = new NotificationDetail();
            try {
                notificationDetail.setId(Integer.parseInt(intent.getStringExtra("id")));
                notificationDetail.setUuid(intent.getStringExtra("uuid"));
                notificationDetail.setTitle(intent.getStringExtra("title"));
                notificationDetail.setMessage(intent.getStringExtra("message"));
                notificationDetail.setIcon(intent.getStringExtra("icon"));
                notificationDetail.setAppname(intent.getStringExtra("appname"));
                notificationDetail.setCode(intent.getStringExtra("code"));

                if (intent.getStringExtra("type") == null)
                    notificationDetail.setType(NotificationType.TYPE_NORMAL);
                else
                    notificationDetail.setType((Integer.parseInt(intent.getStringExtra("type"))));
            } catch (Exception e) {
                AppTracker.error(TAG, e);
            }
        }
    }

	/**
	 * *********************** INIT ADS ******************************
	 */
	private void initInterstitialAd() {
		loadingInterstitialAd = new InterstitialAd(this);
		loadingInterstitialAd.setAdUnitId(getString(R.string.admob_main_interstitial));
		// The timeout counts from here, not from the ad request, so time spent on the tutorial
		// uses it up; showLoading starts it again if it ran out.
		handler.postDelayed(timeoutAdsRunnable, Constants.AD_TIME_OUT);
		loadingInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				AppTracker.log(TAG, "onAdLoaded");
				// disable timeout
				handler.removeCallbacks(timeoutAdsRunnable);
                // If the loading screen is up, directToActivity shows the loaded ad to a non-VIP
                // user headed to DIRECT_MAIN and otherwise navigates.
                directToActivity();
			}

			@Override
			public void onAdClosed() {
				AppTracker.log(TAG, "onAdClosed");
				// Cleared before calling directToActivity so its isAdShowing guard lets navigation
				// go ahead.
				isAdShowing = false;
				directToActivity();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				AppTracker.log(TAG, "onAdFailedToLoad : " + errorCode);
				// disable timeout
				handler.removeCallbacks(timeoutAdsRunnable);
                // After a failure the ad is neither loading nor loaded, so directToActivity
                // navigates without it.
                directToActivity();
			}
		});
	}

	private void requestNewInterstitialAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		loadingInterstitialAd.loadAd(adRequest);
	}

	private void initAppConfig() {
		AppConfig appConfig = new AppConfig(this);
		// Whether the fetch passes or fails, the user is started once it ends.
		appConfig.registerOnCompletedListener(TAG, new AppConfig.OnCompletedListener() {
			@Override
			public void onCompleted() {
				onStartUser();
			}
		});
		appConfig.fetchConfig(this);
	}

	/**
	 * ***********************SIGIN , USER************************
	 */

	public void setupLoadingData() {
		AppTracker.log(TAG, "setupLoadingData");
		// The tutorial appears at most once because the flag is disabled straight after the
		// fragment is committed.
		if (userManager.needToShowTutorial()) {
			AppTracker.log(TAG, "needToShowTutorial");
			TutorialFragment fr = new TutorialFragment();
			// A plain commit works inside onCreate, before any state is saved. showLoading can run
			// later from callbacks, so it uses commitAllowingStateLoss, which does not throw after
			// state is saved.
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fr).commit();
			userManager.disableShowTutorial();
		} else {
			showLoading();
		}
	}

	@Override
	public void googleSignInCompleted(String idToken) {
		AppTracker.log(TAG, "googleSignInCompleted");
		// Does nothing if the loading screen is already shown; otherwise it also requests the ad.
		showLoading();
		handleAuthenToRequestUser();
	}

	@Override
	public void onFetchUserDataCompleted() {
		AppTracker.log(TAG, "onFetchDataCompleted");
		directToActivity();
	}

	private void handleAuthenToRequestUser() {
		requestUserData(userManager.getUserIdToken(), null, null);
	}

	@Override
	public void onAuthenticationFail(String code) {
		// Only logged; the screen moves on only when another caller reaches directToActivity.
		AppTracker.log(TAG, "onAuthenticationFail : " + code);
	}

	@Override
	public void onFetchUserDataFailed(String message) {
		AppTracker.log(TAG, "onFetchUserDataFailed : " + message);
	}

	@Override
	public void onUserDataCleared() {
		AppTracker.log(TAG, "onClearAuthenicationUser");
		// Cleared user data triggers a fresh request with the stored token.
		handleAuthenToRequestUser();
	}

	/**
	 * *****************SHOW LOADING FRAGMENT************************************
	 */
	public void showLoading() {
		// Guarded so the fragment swap, ad request and timeout restart happen once per activity.
		if (!isShowLoadingScreen) {
			LoadingFragment fr = new LoadingFragment();
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fr).commitAllowingStateLoss();
			isShowLoadingScreen = true;
            requestNewInterstitialAd();
			// A timeout that already ran out on the tutorial is started again for this request.
			if (isAdTimeOut) {
				// If the first timeout is still pending it is left alone, so two timeouts are not
				// queued at once.
				handler.postDelayed(timeoutAdsRunnable, Constants.AD_TIME_OUT);
			}
		}
	}

	/**
	 * **********************APP FLOW*************************
	 */
	public void directToActivity() {
		// Reached from ad callbacks, the timeout and user-data callbacks, often more than once.
		// Each guard returns early until navigation is allowed, and only a full pass reaches
		// finish(); after that, later calls do nothing.
		if (!isShowLoadingScreen || isFinishing()) {
			return;
		}
		// A non-VIP user waits while the ad is still loading unless the timeout has fired. VIP
		// users never wait for the ad to load.
		if (!userManager.isVip() && loadingInterstitialAd.isLoading() && !isAdTimeOut) {
			return;
		}
		// show ad if not isVip and loaded and it isn't showing
        // free user có ngay điểm đến là màn hình chính thì mới hiện ads
        if (!userManager.isVip() && loadingInterstitialAd.isLoaded()
                && !isAdShowing && direct == DIRECT_MAIN) {
            // Set before show() so calls arriving while the ad is on screen stop at the
            // isAdShowing guard. For example, DIRECT_CONNECT with a loaded ad skips the ad and
            // navigates at once.
            isAdShowing = true;
            loadingInterstitialAd.show();
            return;
        }
        // wait for ad to close,user can't use the app when adsvertiseshow
        if (isAdShowing) {
            return;
        }
        // The default branch also handles DIRECT_MAIN, which has no case of its own.
        switch (direct) {
            default: {
                if (notificationDetail != null) {
                    AppTracker.log(TAG, "loading_direct_notification_center");
                    AppTracker.trackerStatus(this, "DirectToNotification");
                    // Only the action is sent; the notification record's fields are not put on the
                    // intent.
                    Intent intentNoti = new Intent(this, MainActivity.class);
                    intentNoti.setAction(MainActivity.ACTION_SHOW_NOTIFICATION);
                    startActivity(intentNoti);
                }else {
                    AppTracker.log(TAG, "loading_direct_main");
                    AppTracker.trackerStatus(this, "DirectToMain");
                    startActivity(new Intent(this, MainActivity.class));
                }
                break;
            }
            case DIRECT_CONNECT: {
                AppTracker.log(TAG, "loading_direct_connect");
                AppTracker.trackerStatus(this, "DirectToConnect");
                Intent intent = new Intent(this, ConnectVPN.class);
                // Copies three string extras from the launch intent; a missing one is passed on as
                // null.
                intent.putExtra(ConnectVPN.COUNTRY_SHORT, getIntent().getStringExtra(ConnectVPN.COUNTRY_SHORT));
                intent.putExtra(ConnectVPN.COUNTRY_LONG, getIntent().getStringExtra(ConnectVPN.COUNTRY_LONG));
                intent.putExtra(ConnectVPN.PACKAGE_NAME, getIntent().getStringExtra(ConnectVPN.PACKAGE_NAME));
                startActivity(intent);
                break;
            }
            case DIRECT_PAYMENT: {
                AppTracker.log(TAG, "loading_direct_payment");
                AppTracker.trackerStatus(this, "DirectToPayment");
                // Opens MainActivity with no extra, the same intent as a plain main launch without
                // a notification.
                startActivity(new Intent(this, MainActivity.class));
                break;
            }
            case DIRECT_MAIN_AUTO_CONNECT: {
                AppTracker.log(TAG, "loading_direct_main_auto_connect");
                AppTracker.trackerStatus(this, "DirectMainAutoConnect");
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra(MainActivity.DIRECT_AUTO_CONNECT, true);
                startActivity(intent);
                break;
            }
		}
		// Runs after every branch. Once the activity is finishing, later calls return at the first
		// guard.
		finish();
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppTracker.log(TAG, "onNewIntent");
        // Only the notification record is refreshed; direct and any navigation already done are
        // unaffected.
        handleDataFromNotification(intent);
    }
}
