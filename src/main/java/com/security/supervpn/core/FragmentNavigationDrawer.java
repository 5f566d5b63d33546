/*
 * Navigation drawer for MainActivity. It binds its views in onCreateView, shows the user area
 * according to login state and build flavour, and sends each item tap to a host method or a new
 * screen. Login state, user names and the unread count come from the host's userManager. setUp
 * must run after onCreateView, because it uses the host captured there, and openDrawer and
 * closeDrawer need setUp to have run first.
 */
package com.security.supervpn.core;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.security.supervpn.BuildConfig;
import com.security.supervpn.R;
import com.security.supervpn.dialog.DialogFeedback;
import com.security.supervpn.notification.NotificationActivity;
import com.security.supervpn.payment.InviteFriendActivity;
import com.security.supervpn.setting.FAQActivity;
import com.security.supervpn.setting.SettingsActivity;
import com.security.supervpn.util.Constants;
import com.security.supervpn.util.FacebookUtil;
import com.security.supervpn.util.Utils;

import de.blinkt.openvpn.core.VPNApplication;

public class FragmentNavigationDrawer extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreateView by casting the host, so this fragment can only be hosted by
     * MainActivity.
     */
    private MainActivity activity;
    private SharedPreferences preferences;

    /**
     * Set only by setUp. isDrawerOpen checks for null, but openDrawer and closeDrawer do not.
     */
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private View mFragmentContainerView;

    /**
     * Filled by the generated binding when onCreateView calls ButterKnife.bind; the other view
     * fields are looked up by id.
     */
    @BindView(R.id.drawer_user_layout)
    View userLayout;
    @BindView(R.id.drawer_user_loading)
    View userLoading;
    @BindView(R.id.drawer_notification)
    View userNotification;

    @BindView(R.id.drawer_notification_count)
    TextView userNotificationCount;

    private View userDetailLayout;
    private TextView userName;
    private TextView userEmail;
    private ImageView userAvatar;

    private View buyVipView;
    private View buttonLogin;
    private View buttonLogout;

    private Switch autoConnectSwitch;

    private int REQUESTCODE_INVITE_FRIEND = 65;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        preferences = VPNApplication.getInstance().getPreferences();
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // Has to come before the listener setup below, which uses the bound userNotification.
        ButterKnife.bind(this, view);

        userNotification.setOnClickListener(this);
        view.findViewById(R.id.drawer_server).setOnClickListener(this);
        buyVipView = view.findViewById(R.id.drawer_buy_vip);
        buyVipView.setOnClickListener(this);
        view.findViewById(R.id.drawer_free_vip).setOnClickListener(this);
        view.findViewById(R.id.drawer_improve).setOnClickListener(this);
        view.findViewById(R.id.drawer_rate_us).setOnClickListener(this);
        view.findViewById(R.id.drawer_like_us).setOnClickListener(this);
        view.findViewById(R.id.drawer_setting).setOnClickListener(this);
        view.findViewById(R.id.drawer_faq).setOnClickListener(this);

        userDetailLayout = view.findViewById(R.id.drawer_user_detail_layout);
        userName = (TextView) view.findViewById(R.id.drawer_user_name);
        userEmail = (TextView) view.findViewById(R.id.drawer_user_email);
        userAvatar = (ImageView) view.findViewById(R.id.drawer_user_avatar);
        buttonLogin = view.findViewById(R.id.drawer_login_button);
        buttonLogin.setOnClickListener(this);

        buttonLogout = view.findViewById(R.id.drawer_logout);
        buttonLogout.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recounted on every resume; a zero count hides the badge instead of showing 0.
        int count = activity.userManager.getTotalUnReadNotifications();
        if (count == 0) {
            userNotificationCount.setVisibility(View.GONE);
        } else {
            userNotificationCount.setVisibility(View.VISIBLE);
            userNotificationCount.setText(String.valueOf(count));
        }
    }

    /**
     * Hides the user area behind a loading view. finishLoadingUserView reverses this, and
     * updateUserView also calls it first.
     */
    public void startLoadingUserView() {
        userLayout.setVisibility(View.GONE);
        userLoading.setVisibility(View.VISIBLE);
    }

    public void finishLoadingUserView() {
        userLayout.setVisibility(View.VISIBLE);
        userLoading.setVisibility(View.GONE);
    }

    /**
     * Decides what the user area shows. Logged-in users get their name, email, the logout button
     * and buy-VIP.
     */
    public void updateUserView() {
        finishLoadingUserView();

        if (activity.userManager.isLogin()) {

            userDetailLayout.setVisibility(View.VISIBLE);
            buttonLogin.setVisibility(View.GONE);
            buttonLogout.setVisibility(View.VISIBLE);
            buyVipView.setVisibility(View.VISIBLE);
            userName.setText(activity.userManager.getUserName());
            userEmail.setText(activity.userManager.getUserEmail());


        } else {

            // Lite vip cant not show buy vip button
            if (BuildConfig.FLAVOR.equals(Constants.VERSION_FREE_VPN)) {

                // In the freevpn flavour this branch always runs. Logged-out users see the app name
                // and version, no login button, and buy-VIP hidden.
                userDetailLayout.setVisibility(View.VISIBLE);
                buttonLogin.setVisibility(View.GONE);

                buyVipView.setVisibility(View.GONE);

                userName.setText(R.string.app);
                userEmail.setText(Utils.getAppVersionName(activity));
            } else {

                // Outside the free flavour the login button is offered, and buyVipView keeps
                // whatever visibility it already had.
                userDetailLayout.setVisibility(View.GONE);
                buttonLogin.setVisibility(View.VISIBLE);

            }

            // Logout is hidden in both logged-out cases.
            buttonLogout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // Used only by the rate-us item to build the store link.
        String packageName = getActivity().getApplicationContext().getPackageName();
        switch (v.getId()) {
            case R.id.drawer_login_button:
                AppTracker.trackerButton(activity, "DrawerLogin");

                // The loading view is shown right after sign-in starts and stays until
                // finishLoadingUserView or updateUserView runs.
                activity.signInGoogle();
                startLoadingUserView();
                break;
            case R.id.drawer_logout:
                AppTracker.trackerButton(activity, "DrawerLogout");

                // Login and logout, unlike the other items, leave the drawer open.
                activity.signOutGoogle();
                break;
            case R.id.drawer_buy_vip:
                AppTracker.trackerButton(activity, "BuyVip");

                activity.buyorupdateVip();
                closeDrawer();
                break;

            case R.id.drawer_notification:
                startActivity(new Intent(activity, NotificationActivity.class));
                closeDrawer();
                break;

            case R.id.drawer_server:
                activity.showSelectionLocation();
                closeDrawer();
                break;
            case R.id.drawer_free_vip:
                AppTracker.trackerButton(activity, "DrawerFreevip");
                activity.startActivity(new Intent(activity, InviteFriendActivity.class));
                closeDrawer();
                break;
            case R.id.drawer_setting:
                startActivity(new Intent(activity, SettingsActivity.class));
                closeDrawer();
                break;
            case R.id.drawer_faq:
                Intent intentFAQ = new Intent(activity, FAQActivity.class);
                activity.startActivity(intentFAQ);
                closeDrawer();
                break;

            case R.id.drawer_rate_us:

                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName));
                activity.startActivity(intent);
                closeDrawer();

                break;
            case R.id.drawer_like_us:
                startFacebookPage();
                closeDrawer();
                break;
            case R.id.drawer_improve:
                AppTracker.trackerButton(activity, "DrawerImprove");
                DialogFeedback dialog = new DialogFeedback();
                dialog.show(activity.getSupportFragmentManager(), null);
                closeDrawer();
                break;
        }
    }

    /**
     * Any failure to open the page, such as no app handling the URL, is only logged.
     */
    private void startFacebookPage() {
        try {
            Intent faceBookIntent = new Intent(Intent.ACTION_VIEW);
            faceBookIntent.setData(Uri.parse(FacebookUtil.getFacebookPageURL(activity)));
            startActivity(faceBookIntent);
        } catch (Exception e) {
            AppTracker.log(this, Log.getStackTraceString(e));
        }
    }

    private void shareAppLink(String packageName) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + packageName);

        i.setType("text/plain");

        startActivityForResult(i, REQUESTCODE_INVITE_FRIEND);
    }

    /**
     * Returns false before setUp as well as when the drawer is closed.
     */
    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // This fragment's container in the host layout; it is the drawer view that the methods
        // below open, close and check.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        // The same string is passed as both the open and the close description.
        drawerToggle = new ActionBarDrawerToggle(
                activity,
                this.drawerLayout,
                toolbar,
                R.string.app,
                R.string.app
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }
        };

        // Registering the toggle lets it follow drawer slides; syncState then sets the toolbar
        // indicator to the drawer's current state.
        this.drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

    }

    public void openDrawer() {
        drawerLayout.openDrawer(mFragmentContainerView);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(mFragmentContainerView);
    }

}
