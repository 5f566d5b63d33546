/*
 * Runs the connect screen for one chosen country, from checking any running VPN through to what
 * follows a successful connection. On the first bind to OpenVPNService it checks the last
 * connected VPN. With none running it loads the new profile; with a different one it first
 * disconnects and waits for LEVEL_NOTCONNECTED and a working network; with the same one it closes.
 * Loading checks the traffic quota, then runs an interstitial ad load and the profile request side
 * by side; handleVPNProfile waits for both before startConfigImport decrypts the config, stores
 * the profile and asks for VPN consent. A LEVEL_CONNECTED state for the chosen profile then leads
 * to a rating popup, an ad, or launching the requested app.
 */
package com.security.supervpn.connect;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.security.supervpn.R;
import com.security.supervpn.ads.RatingPopupActivity;
import com.security.supervpn.core.AppTracker;
import com.security.supervpn.crypto.AESCrypt;
import com.security.supervpn.database.VPNObject;
import com.security.supervpn.payment.PaymentActivity;
import com.security.supervpn.request.Links;
import com.security.supervpn.request.RequestLink;
import com.security.supervpn.request.RequestListener;
import com.security.supervpn.request.RequestStringPost;
import com.security.supervpn.user.TrafficCount;
import com.security.supervpn.user.UserManager;
import com.security.supervpn.util.Constants;
import com.security.supervpn.util.NetworkUtils;
import com.security.supervpn.util.StringUtils;
import com.security.supervpn.util.TimerUtil;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNApplication;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.IOException;
import java.io.StringReader;

/**
 * VpnStatus state callbacks may arrive off the UI thread, which is why updateState posts its UI
 * work through runOnUiThread.
 */
public class ConnectVPN extends AppCompatActivity implements VpnStatus.StateListener {
    public static final String EXTRA_HIDELOG = "de.blinkt.openvpn.showNoLogWindow";
    public static final String EXTRA_KEY = "de.blinkt.openvpn.shortcutProfileUUID";
    public static final String EXTRA_NAME = "de.blinkt.openvpn.shortcutProfileName";
    public static final String CLEARLOG = "clearlogconnect";
    /**
     * Intent extra keys read in onCreate: the short country code sent with the profile request,
     * the long name that also names the stored profile, and an optional package to launch after
     * connecting.
     */
    public static final String COUNTRY_SHORT = "countryShort";
    public static final String COUNTRY_LONG = "countryLong";
    public static final String PACKAGE_NAME = "packageName";
    /**
     * Request code for the VPN consent activity; launchVPN and the password dialog also pass it
     * when they call onActivityResult directly.
     */
    private static final int START_VPN_PROFILE = 70;

    /**
     * Progress states shared by stateAd and stateRequestProfile. handleVPNProfile treats an ad in
     * DONE, FAILED or NOT_NEED as settled, but needs the profile request in DONE.
     */
    private static final int REQUEST_NOT_YET = 0;
    private static final int REQUEST_DOING = 1;
    private static final int REQUEST_DONE = 2;
    private static final int REQUEST_FAILED = 3;
    private static final int REQUEST_NOT_NEED = 4;
    /**
     * Created in onCreate, loaded by requestNewInterstitial and shown by actionAfterConnected once
     * the VPN is up.
     */
    InterstitialAd mInterstitialAd;


    /**
     * Outcomes of checkLastVPN. NOT_CHECK_YET lets only the first service bind run the check;
     * DIFFERENCE also lets LEVEL_NOTCONNECTED and connectivity broadcasts start the profile load.
     */
    private static final int STATE_LAST_VPN_NOT_CHECK_YET = -1;
    private static final int STATE_LAST_VPN_NULL = 0;
    private static final int STATE_LAST_VPN_DIFFERENCE = 1;
    private static final int STATE_LAST_VPN_SAME = 2;

    private String countryShort;
    private String countryLong;
    private TextView connectTitle;
    private ProgressBar connectProgressbar;
    /**
     * Parsed server response; handleVPNProfile reads the first detail of its first data entry.
     */
    private VPNObject vpnObject;
    private int stateAd = REQUEST_NOT_YET;
    private int stateRequestProfile = REQUEST_NOT_YET;
    /**
     * Built by startConfigImport and then read by launchVPN, onActivityResult and askForPW, so
     * those run only after an import has succeeded.
     */
    private VpnProfile mSelectedProfile;
    /**
     * Never set in the code here; onActivityResult reads it together with the showlogwindow
     * preference.
     */
    private boolean mhideLog = false;
    /**
     * Null when the extra is absent, in which case finishOrStartApp only closes the screen.
     */
    private String packageName;
    private UserManager userManager;
    /**
     * Set while the service is bound and cleared in onServiceDisconnected;
     * disconnectTheLastVPNConnected checks it before stopping the tunnel.
     */
    protected OpenVPNService mService;

    /**
     * Set once any su command run by execeuteSUcmd exits with 0; launchVPN then skips the chown
     * step on later calls.
     */
    private boolean mCmfixed = false;

    /**
     * endActivityTimerUtil is started in finishOrStartApp; connectTimerUtil is started in
     * handleVPNProfile and stopped in actionAfterConnected to log how long the connection took.
     */
    TimerUtil endActivityTimerUtil = new TimerUtil();
    TimerUtil connectTimerUtil = new TimerUtil();
    private int stateLastVPN = STATE_LAST_VPN_NOT_CHECK_YET;
    /**
     * Set only when a LEVEL_NOTCONNECTED state arrives after a different VPN was being replaced.
     * It gates loading the new profile, so the old tunnel is down before the new one starts, and
     * is cleared when that load starts.
     */
    private boolean isDisconnectedLastConnectedVPN = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppTracker.trackerScreen(this);
        AppTracker.log(this, "Create new Connect!");
        // Supplies the VIP flag, the free traffic limit and the rating-popup check used later.
        userManager = VPNApplication.getInstance().getUserManager();

        setContentView(R.layout.activity_connect);
        Intent intent = getIntent();
        countryShort = intent.getStringExtra(COUNTRY_SHORT);
        countryLong = intent.getStringExtra(COUNTRY_LONG);
        packageName = intent.getStringExtra(PACKAGE_NAME);

        connectTitle = (TextView) findViewById(R.id.launch_vpn);
        connectTitle.setText(getString(R.string.launch_connecting_vpn, countryLong));
        connectProgressbar = (ProgressBar) findViewById(R.id.launch_progressbar);
        findViewById(R.id.change_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppTracker.trackerButton(ConnectVPN.this, "ChangeLocation");

                // Hands RESULT_OK back to the activity that started this one before closing.
                setResult(RESULT_OK);
                finish();
            }
        });

        // Only sets up the ad; loading begins in requestNewInterstitial, once a profile load
        // starts.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_connected_interstitial));

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                AppTracker.log(ConnectVPN.this, "onAdLoaded");
                super.onAdLoaded();
                // The ad and the profile request finish in either order. Each path calls
                // handleVPNProfile, which goes on only once both have settled. An ad that answers
                // after the timeout has already let the profile go on does not start it again.
                boolean awaited = stateAd == REQUEST_DOING;
                stateAd = REQUEST_DONE;
                if (awaited) handleVPNProfile();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                AppTracker.log(ConnectVPN.this, "onAdFailedToLoad");
                super.onAdFailedToLoad(errorCode);
                boolean awaited = stateAd == REQUEST_DOING;
                stateAd = REQUEST_FAILED;
                if (awaited) handleVPNProfile();
            }

            @Override
            public void onAdClosed() {
                // Closing a shown ad ends this screen, opening the requested app first if one was
                // given.
                AppTracker.error(ConnectVPN.this, "Ads Closed! Finish Activity now.");
                finishOrStartApp();
            }
        });
    }

    /**
     * Returns NULL when no profile is recorded or VpnStatus reports no active VPN, SAME when the
     * active profile's name equals countryLong, and DIFFERENCE otherwise. For example, an active
     * profile named "Japan" with countryLong "Singapore" gives DIFFERENCE.
     */
    private int checkLastVPN(){
        VpnProfile lastVpn = ProfileManager.getLastConnectedVpn();
        if(lastVpn == null || !VpnStatus.isVPNActive()){
            //no last connected VPN or VPN not active
            return  STATE_LAST_VPN_NULL;
        } else if(lastVpn.getName().equals(countryLong)){
            return  STATE_LAST_VPN_SAME;
        }

        return STATE_LAST_VPN_DIFFERENCE;
    }

    /**
     * Marks the recorded profile as disconnected, stops the tunnel through the management
     * interface when the service is bound, and deletes the stored profile. It does not load the
     * new profile; that waits for the LEVEL_NOTCONNECTED state in updateState. With no recorded
     * profile it does nothing.
     */
    private void disconnectTheLastVPNConnected(){
        AppTracker.log(this, "disconnectTheLastVPNConnected");

        VpnProfile lastVpn = ProfileManager.getLastConnectedVpn();
        ProfileManager pm = ProfileManager.getInstance(this);
        if(lastVpn != null) {
            ProfileManager.setConntectedVpnProfileDisconnected(this);
            if (mService != null && mService.getManagement() != null){
                mService.getManagement().stopVPN(false);
            }

            pm.removeProfile(this, lastVpn);
        }

    }

    /**
     * VIP users get REQUEST_NOT_NEED, so handleVPNProfile never waits for an ad. For other users
     * the state is DOING until onAdLoaded, onAdFailedToLoad or the timeout below moves it on.
     */
    private void requestNewInterstitial() {
        if(!userManager.isVip()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            stateAd = REQUEST_DOING;
            mInterstitialAd.loadAd(adRequest);

            // After AD_TIME_OUT a load still in progress counts as failed, so the connection goes
            // ahead without an ad. The check on REQUEST_DOING keeps a late timeout from running
            // handleVPNProfile a second time.
            Handler handleTimeout = new Handler();
            handleTimeout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(stateAd == REQUEST_DOING){
                        stateAd = REQUEST_FAILED;
                        handleVPNProfile();
                    }
                }
            }, Constants.AD_TIME_OUT);

        } else {
            stateAd = REQUEST_NOT_NEED;
        }
    }

    /**
     * Each resume binds the service and adds the state listener and connectivity receiver; onPause
     * undoes all three. The first onServiceConnected after binding starts the whole connect flow.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.START_SERVICE");
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        VpnStatus.addStateListener(this);
        isAddedListener = true;

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkStateChangeReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppTracker.log(this, "OnPause");
        // Paired with bindService in onResume so each pause releases the binding made by the last
        // resume.
        unbindService(mConnection);

        if (isAddedListener)
            VpnStatus.removeStateListener(this);
        unregisterReceiver(networkStateChangeReceiver);
    }

    @Override
    public void onBackPressed() {
        AppTracker.trackerButton(this, "BackPress");
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends the user to PaymentActivity and finishes when the counted traffic has reached the free
     * limit and the user is not VIP. With a limit of 500 and a count of 500 it returns false; a
     * VIP user always gets true.
     */
    public boolean checkUser() {
        if (TrafficCount.getTraffic() >= userManager.getMaxFreeTraffic() && !userManager.isVip()) {
            Intent intent = new Intent(this, PaymentActivity.class);
            startActivity(intent);
            finish();

            return false;
        }
        return true;
    }

    /**
     * Clearing the flag first means the connectivity receiver, which requires it, will not start a
     * second load while this one runs. The quota check comes before the ad load, so a blocked user
     * starts neither request.
     */
    private void loadVPNProfile(String country) {
        isDisconnectedLastConnectedVPN = false;
        if(!checkUser()) return;
        requestNewInterstitial();
        AppTracker.log(this, "Connect to new VPN  : " + country);

        RequestLink requestLink = new RequestLink(Links.getLinkProfile());
        requestLink.put("country", country);
        // buildEncrypt is called on the link after every parameter is added and before the request
        // is sent.
        requestLink.buildEncrypt();

        RequestStringPost.newRequest(requestLink, false, "get_profile", new RequestListener() {
            @Override
            public void requestStart(String url) {
                // Marks the request as in flight so a settling ad does not let handleVPNProfile go
                // on yet.
                stateRequestProfile = REQUEST_DOING;
                AppTracker.log(this, "requestStart");
                AppTracker.trackerStatus(ConnectVPN.this, "RequestProfileStart");

            }

            @Override
            public void requestSuccess(String url, String result) {
                // DONE is set before parsing, so the state records that an answer arrived whether
                // or not it parses.
                stateRequestProfile = REQUEST_DONE;
                AppTracker.log(ConnectVPN.this, "RequestProfileSuccess");
                try {
                    Gson gson = new Gson();
                    vpnObject = gson.fromJson(result, VPNObject.class);

                    // Only a response whose error field equals REQUEST_SUCCESS moves on; any other
                    // value, or an exception while parsing, shows the error dialog, whose OK
                    // button finishes the screen.
                    if (vpnObject.getError() == Constants.REQUEST_SUCCESS) {
                        handleVPNProfile();
                    } else {
                        showErrorConnecting();
                    }
                } catch (Exception ex) {
                    AppTracker.log(this, Log.getStackTraceString(ex));
                    showErrorConnecting();
                }
            }

            @Override
            public void requestFail(String url, VolleyError err) {
                // A network failure leaves the ad state untouched and goes straight to the error
                // dialog.
                stateRequestProfile = REQUEST_FAILED;
                AppTracker.log(ConnectVPN.this, "Has error : " + err.getMessage());
                AppTracker.trackerStatus(ConnectVPN.this, "RequestProfileFail");
                showErrorConnecting();
            }
        }).timeout(Constants.VPN_SERVER_TIMEOUT).request();
    }

    /**
     * The dialog cannot be dismissed without pressing OK, which finishes the activity. Any
     * exception from building or showing it is logged and swallowed, so callers simply return
     * afterwards.
     */
    public void showErrorConnecting() {
        try {
            AppTracker.log(this, "show Error dialog!");
            new AlertDialog.Builder(this, R.style.AppTheme_Dialog)
                    .setMessage(R.string.get_profile_error)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setCancelable(false).show();
        } catch (Exception ex) {
            AppTracker.error(this, ex);
        }
    }

    /**
     * Goes on only when the ad has settled and the profile request is DONE. For example, stateAd
     * FAILED with the profile DONE proceeds, while stateAd DOING returns and waits for the ad
     * callback or the timeout to call again.
     */
    private void handleVPNProfile() {
        AppTracker.log(this, "handleVPNProfile ...");
        if ((stateAd == REQUEST_NOT_YET || stateAd == REQUEST_DOING)
                || stateRequestProfile != REQUEST_DONE) {
            AppTracker.log(this, "Do not ready for Start!");
            return;
        } else{
            AppTracker.log(this, "READY!!!");
        }

        connectTimerUtil.startCheck();
        // Starts timing the connection and imports only the first server detail of the response.
        startConfigImport(vpnObject.getData().get(0).getData().get(0));
    }

    /**
     * Rejects a null detail or an empty encrypted config. Otherwise it removes any stored profile
     * with the same country name, decrypts the config with AESCrypt, parses it into a VpnProfile,
     * saves it and the profile list, then launches it. Any failure in those steps logs, shows the
     * error dialog and returns before launchVPN.
     */
    public void startConfigImport(VPNObject.VPNDetail vpnDetail) {

        if (vpnDetail == null || StringUtils.isEmpty(vpnDetail.getOpenVpnConfigDataBase64())) {
            showErrorConnecting();
            return;
        }
        AppTracker.log(this, "startConfigImport : " + vpnDetail.getCountryLong());

        ProfileManager pm = ProfileManager.getInstance(this);
        VpnProfile profile = pm.getProfileByName(vpnDetail.getCountryLong());
        if (profile != null) {
            pm.removeProfile(this, profile);
        }

        ConfigParser cp = new ConfigParser();
        try {
            String openVpnConfigData = AESCrypt.decrypt(this, vpnDetail.getOpenVpnConfigDataBase64());
            StringReader sr = new StringReader(openVpnConfigData);
            cp.parseConfig(sr);
            profile = cp.convertProfile();
            // checkLastVPN and updateState compare the last connected profile's name with
            // countryLong, so this name is what ties the running tunnel to the chosen location.
            profile.mName = vpnDetail.getCountryLong();
            pm.addProfile(profile);
            pm.saveProfile(this, profile);
            pm.saveProfileList(this);
        } catch (Exception e) {
            AppTracker.error(this, e);
            showErrorConnecting();
            return;
        }

        mSelectedProfile = profile;
        launchVPN();
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to OpenVPNService's local binder, so the service must run in this
            // app's process.
            OpenVPNService.LocalBinder binder = (OpenVPNService.LocalBinder) service;
            mService = binder.getService();
            // Decides on the first bind only: later binds from onResume (after the consent screen,
            // say) find the load already under way. A matching active VPN closes the screen
            // without reconnecting.
            if (stateLastVPN != STATE_LAST_VPN_NOT_CHECK_YET) return;
            stateLastVPN = checkLastVPN();
            // DIFFERENCE only starts the disconnect; the new profile loads later from updateState
            // or the connectivity receiver once the old tunnel reports LEVEL_NOTCONNECTED.
            switch (stateLastVPN){
                case STATE_LAST_VPN_NULL:
                    AppTracker.log(ConnectVPN.this, "STATE_LAST_VPN_NULL");
                    loadVPNProfile(countryShort);
                    break;
                case STATE_LAST_VPN_DIFFERENCE:
                    AppTracker.log(ConnectVPN.this, "STATE_LAST_VPN_DIFFERENCE");
                    disconnectTheLastVPNConnected();
                    break;
                case STATE_LAST_VPN_SAME:
                    AppTracker.log(ConnectVPN.this, "STATE_LAST_VPN_SAME");
                    finish();
                    break;
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };
    /**
     * Set in onResume and checked in onPause before the state listener is removed.
     */
    boolean isAddedListener = false;

    /**
     * type is the string resource id returned by needUserPWInput. For R.string.password the
     * username and password layout is shown, filled from the profile, with the save box ticked
     * when a password is already stored; any other type shows one masked field whose text becomes
     * the transient PKCS12 password.
     */
    private void askForPW(int type) {
        final EditText entry = new EditText(this);
        final View userpwlayout = getLayoutInflater().inflate(R.layout.userpass, null, false);

        entry.setSingleLine();
        entry.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        entry.setTransformationMethod(new PasswordTransformationMethod());

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.pw_request_dialog_title, getString(type)));
        dialog.setMessage(getString(R.string.pw_request_dialog_prompt, mSelectedProfile.mName));
        if (type == R.string.password) {
            ((EditText) userpwlayout.findViewById(R.id.username)).setText(mSelectedProfile.mUsername);
            ((EditText) userpwlayout.findViewById(R.id.password)).setText(mSelectedProfile.mPassword);
            ((CheckBox) userpwlayout.findViewById(R.id.save_password)).setChecked(!TextUtils.isEmpty(mSelectedProfile.mPassword));
            ((CheckBox) userpwlayout.findViewById(R.id.show_password)).
                    setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Switches the password field between visible and masked input as the
                            // show box is toggled.
                            if (isChecked) {
                                ((EditText) userpwlayout.findViewById(R.id.password)).
                                        setInputType((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD));
                            } else {
                                ((EditText) userpwlayout.findViewById(R.id.password)).
                                        setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                            }
                        }
                    });
            dialog.setView(userpwlayout);
        } else {
            dialog.setView(entry);
        }

        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (type == R.string.password) {
                    mSelectedProfile.mUsername = ((EditText) userpwlayout.findViewById(R.id.username)).getText().toString();
                    String pw = ((EditText) userpwlayout.findViewById(R.id.password)).getText().toString();
                    // A ticked save box keeps the password on the profile; otherwise it is kept
                    // only as a transient password and the stored one is cleared.
                    if (((CheckBox) userpwlayout.findViewById(R.id.save_password)).isChecked()) {
                        mSelectedProfile.mPassword = pw;
                    } else {
                        mSelectedProfile.mPassword = null;
                        mSelectedProfile.mTransientPW = pw;
                    }
                } else {
                    mSelectedProfile.mTransientPCKS12PW = entry.getText().toString();
                }
                // Re-enters the consent result path so needUserPWInput is checked again with the
                // new values and the start goes ahead when nothing more is missing.
                onActivityResult(START_VPN_PROFILE, RESULT_OK, null);
            }
        });


        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancelling publishes a not-connected state and closes the screen without
                // starting the VPN.
                VpnStatus.updateStateString("USER_VPN_PASSWORD_CANCELLED", "", R.string.state_user_vpn_password_cancelled,
                        VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED
                );
                ConnectVPN.this.finish();
            }
        });

        dialog.create().show();


    }

    /**
     * Handles only START_VPN_PROFILE. RESULT_OK starts OpenVPN, or asks for credentials first when
     * needUserPWInput returns a non-zero prompt id; RESULT_CANCELED publishes a
     * permission-cancelled state and does not finish the activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppTracker.log(this, "onActivityResult, request Code : " + requestCode +
                " resultCode : " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == START_VPN_PROFILE) {
            if (resultCode == RESULT_OK) {
                int needpw = mSelectedProfile.needUserPWInput(false);
                if (needpw != 0) {
                    AppTracker.log(this, "Need Password to connect VPN Server");
                    VpnStatus.updateStateString("USER_VPN_PASSWORD", "", R.string.state_user_vpn_password,
                            VpnStatus.ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
                    askForPW(needpw);
                } else {
                    AppTracker.log(this, "Connected????? okie or not!");
                    boolean showlogpopup = PreferenceManager.getDefaultSharedPreferences(this).
                            getBoolean("showlogwindow", true);

                    if (!mhideLog && showlogpopup)
                        showLogWindow();

                    // The base context is passed rather than the activity.
                    VPNLaunchHelper.startOpenVpn(mSelectedProfile, getBaseContext());
                }
            } else if (resultCode == RESULT_CANCELED) {
                AppTracker.log(this, "Result cancel is what?????");
                VpnStatus.updateStateString("USER_VPN_PERMISSION_CANCELLED", "",
                        R.string.state_user_vpn_permission_cancelled,
                        VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);

            }
        }
    }

    void showLogWindow() {
    }

    /**
     * error is the string resource id returned by checkProfile. OK and cancel both finish the
     * activity, and on Android 5.1 and later any dismissal does as well.
     */
    void showConfigErrorDialog(int error) {
        AlertDialog.Builder d = new AlertDialog.Builder(this);
        d.setTitle(R.string.config_error_found);
        d.setMessage(error);
        d.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConnectVPN.this.finish();
            }
        });
        d.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                ConnectVPN.this.finish();

            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
            setOnDismissListener(d);

        d.show();

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setOnDismissListener(AlertDialog.Builder d) {
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ConnectVPN.this.finish();
            }
        });
    }

    /**
     * A profile that fails checkProfile stops at the config error dialog. VpnService.prepare
     * returns an intent when the user must still grant VPN consent and null when consent is
     * already held; the null case calls onActivityResult directly as if consent had just been
     * given.
     */
    void launchVPN() {
        int vpnok = mSelectedProfile.checkProfile(this);
        if (vpnok != R.string.no_error_found) {
            showConfigErrorDialog(vpnok);
            return;
        }

        Intent intent = VpnService.prepare(this);
        // Check if we want to fix /dev/tun
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean usecm9fix = prefs.getBoolean("useCM9Fix", false);
        boolean loadTunModule = prefs.getBoolean("loadTunModule", false);

        // execeuteSUcmd waits for su to exit, so each of these optional steps blocks the calling
        // thread until the command returns.
        if (loadTunModule)
            execeuteSUcmd("insmod /system/lib/modules/tun.ko");


        if (usecm9fix && !mCmfixed)
            execeuteSUcmd("chown system /dev/tun");


        if (intent != null) {
            VpnStatus.updateStateString("USER_VPN_PERMISSION", "", R.string.state_user_vpn_permission,
                    VpnStatus.ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
            // Start the query
            try {
                // The result returns through onActivityResult with START_VPN_PROFILE; a device
                // with no activity to handle the consent intent logs an error instead.
                startActivityForResult(intent, START_VPN_PROFILE);
            } catch (ActivityNotFoundException ane) {
                VpnStatus.logError(R.string.no_vpn_support_image);
                showLogWindow();
            }
        } else {
            onActivityResult(START_VPN_PROFILE, RESULT_OK, null);
        }
    }

    /**
     * Runs the command through su -c and waits for it. Exit code 0 sets mCmfixed; a non-zero exit
     * leaves it unchanged, and a failure to start or an interrupt is logged through VpnStatus.
     */
    private void execeuteSUcmd(String command) {
        ProcessBuilder pb = new ProcessBuilder("su", "-c", command);
        try {
            int ret = pb.start().waitFor();
            if (ret == 0)
                mCmfixed = true;
        } catch (InterruptedException | IOException e) {
            VpnStatus.logException("SU command", e);
        }
    }

    /**
     * Reached from onAdClosed, from actionAfterConnected for VIP users and when no ad is loaded.
     * It opens the requested app when a package name was given, finishes unless already finishing,
     * then starts the end timer.
     */
    private void finishOrStartApp() {
        AppTracker.log(this, "Finish or Start app!");
        if (packageName != null) {
            AppTracker.log(this, "Start app with package name : " + packageName);
            Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
            // An app that is gone or has no launcher screen is not opened.
            if (intent != null) startActivity(intent);
        }

        if (!isFinishing())
            finish();
        endActivityTimerUtil.startCheck();
    }

    /**
     * A LEVEL_CONNECTED event counts only when the last connected profile has the chosen name, so
     * a state from another tunnel does not close the screen. A LEVEL_NOTCONNECTED event matters
     * only while a different VPN is being replaced.
     */
    @Override
    public void updateState(String state, String logmessage, int localizedResId, VpnStatus.ConnectionStatus level) {
        if (level == VpnStatus.ConnectionStatus.LEVEL_CONNECTED) {
            VpnProfile vpnProfile = ProfileManager.getLastConnectedVpn();
            boolean isConnectVPNLocationSelected = vpnProfile != null && vpnProfile.getName().equals(countryLong);
            if(isConnectVPNLocationSelected) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppTracker.log(ConnectVPN.this, "connect_vpn_success");
                        connectTitle.setText(getString(R.string.launch_connected_vpn, countryLong));
                        // Records the location as the last one connected, using both the short and
                        // long names.
                        VPNApplication.getInstance().getUserManager().setLastConnectedLocation(countryShort, countryLong);
                        connectProgressbar.setVisibility(View.INVISIBLE);
                        actionAfterConnected();
                    }
                });
            }
        } else if(level == VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED){
            if(stateLastVPN == STATE_LAST_VPN_DIFFERENCE){
                //không connected sau khi ngắt connect vpn trước đó.
                isDisconnectedLastConnectedVPN = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The load runs only if the network is also usable; otherwise the
                        // connectivity receiver retries when the network changes.
                        if(checkPrepairNetworkToLoadVPN(ConnectVPN.this)){
                            loadVPNProfile(countryShort);
                        }
                    }
                });
            }
        }
    }

    /**
     * Maps the active network's type to a short label; any type not listed keeps "none_detect".
     */
    @Deprecated
    private String getInternetConnectType() {
        String type = "none_detect";
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        int networkType = networkInfo.getType();
        switch (networkType) {
            case ConnectivityManager.TYPE_MOBILE:
                type = "mobile";
                break;
            case ConnectivityManager.TYPE_WIFI:
                type = "wifi";
                break;
            case ConnectivityManager.TYPE_WIMAX:
                type = "wimax";
                break;
            case ConnectivityManager.TYPE_ETHERNET:
                type = "ethernet";
                break;

            case ConnectivityManager.TYPE_VPN:
                type = "vpn";
                break;

        }

        return type;
    }

    /**
     * Logs the connection time and adds one to the connected count. VIP users go straight to
     * finishOrStartApp; others may get the rating popup, which finishes without opening the
     * requested app, or else the interstitial when it has loaded.
     */
    private void actionAfterConnected(){
        AppTracker.log(this, "VPN Server connection Time : " +connectTimerUtil.stopCheck());
        UserManager userManager = VPNApplication.getInstance().getUserManager();
        userManager.addConnectedTime();
        if(userManager.isVip()){
            finishOrStartApp();
        } else if(userManager.shouldShowRatePopup()){
            AppTracker.log(this, "should Show Rate Popup");
            AppTracker.trackerButton(this, "ShowRatePopup");

            Intent intent = new Intent(this, RatingPopupActivity.class);
            intent.putExtra("country", countryLong);
            startActivity(intent);
            finish();
        } else {
            if (mInterstitialAd.isLoaded()) {
                AppTracker.log(this, "Show Ads");
                AppTracker.trackerButton(this, "ShowInterstitialConnected");

                mInterstitialAd.show();

                // Without a package name the screen closes at once; otherwise it stays until
                // onAdClosed calls finishOrStartApp, which opens that app.
                if(StringUtils.isEmpty(packageName)){
                    finish();
                }
            } else {
                AppTracker.log(this, "finish or start package Name");
                finishOrStartApp();
            }
        }

    }

    /**
     * True only while replacing a different VPN, after its tunnel has reported LEVEL_NOTCONNECTED
     * and with a usable network; loadVPNProfile clears the flag, so each disconnect allows one
     * load.
     */
    private boolean checkPrepairNetworkToLoadVPN(Context context){
        return stateLastVPN == STATE_LAST_VPN_DIFFERENCE && NetworkUtils.isNetworkOk(context)
                && isDisconnectedLastConnectedVPN;
    }


    /**
     * Registered only between onResume and onPause; covers the case where the old tunnel went down
     * while the network was unavailable.
     */
    final BroadcastReceiver networkStateChangeReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            if(checkPrepairNetworkToLoadVPN(context)){
                AppTracker.log(ConnectVPN.this, "last VPN clean. Start new VPN Profile request!");
                loadVPNProfile(countryShort);
            }
        }
    };

}
