/*
 * Drives the main activity through AppDriver and checks what it shows and how it reacts. The tests
 * cover the traffic-left label and arc with the low-traffic popup, the order in which back closes
 * things, the unlock tutorial, the collapsing toolbar title, the drawer entries and the Facebook
 * page link. The helpers read views, move the main looper's clock (later), run drawer animation
 * frames by hand (frames, used by tap) and sample an animation's final alpha (endAlpha). Each test
 * opens main itself, so the main field always holds the screen from the latest openMain.
 */
package com.security.supervpn.core;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.security.supervpn.AppDriver;
import com.security.supervpn.R;
import com.security.supervpn.dialog.DialogFeedback;
import com.security.supervpn.loadingfree.UnlockAppTutorialActivity;
import com.security.supervpn.user.TrafficCount;
import com.security.supervpn.user.UserManager;
import com.security.supervpn.util.FacebookUtil;
import com.security.supervpn.view.ArcProgress;

import net.frederico.showtipsview.ShowTipsView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import de.blinkt.openvpn.core.VPNApplication;
import de.blinkt.openvpn.core.VpnStatus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * 1024 × 1024 bytes.
     */
    private static final long MB = 1048576L;
    @Rule
    public final AppDriver driver = new AppDriver();
    private MainActivity main;

    @Test
    public void showsTrafficLeftAndTheLowTrafficPopup() {
        // 786432000 bytes is 750 × 1048576, so the backend reports a use 60 MB short of 750 MB.
        driver.backend.user(VPNApplication.getUUID()).totalUse = 786432000L - 60 * MB;
        main = driver.openMain(true);
        assertEquals("60 MB", text(R.id.main_total_traffic_left));
        // Across these tests the arc reads whole MB left divided by ten: 60 MB gives 6 here, 101
        // MB gives 10 and 0 gives 0.
        assertEquals(6, arc());
        // The most recent dialog is the low-traffic popup, which is raised as soon as main opens.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.vip_suggestion_no_buy_vip).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void trafficIsZeroAtOrPastTheLimitAndThePopupOnlyWithin100Mb() {
        long max = VPNApplication.getInstance().getUserManager().getMaxFreeTraffic();
        // This leaves 101 MB, just above the 100 MB window, so no popup may appear.
        TrafficCount.addTraffic(max - 101 * MB);
        main = driver.openMain(false);
        assertEquals("101 MB", text(R.id.main_total_traffic_left));
        assertEquals(10, arc());
        assertNull(ShadowDialog.getLatestDialog());

        // Another 101 MB brings use to exactly the maximum, which must read as "0" with an empty
        // arc and must raise the popup.
        TrafficCount.addTraffic(101 * MB);
        main = driver.openMain(false);
        assertEquals("0", text(R.id.main_total_traffic_left));
        assertEquals(0, arc());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // At the limit, the connect button must start no activity.
        main.findViewById(R.id.main_vpn_connect).performClick();
        assertNull(driver.shadowApp().getNextStartedActivity());
    }

    @Test
    public void backClosesTipThenPromptThenShowsExitAdAndLeaves() {
        main = driver.openMain(true);
        // The tip appears after a delay, and 600 ms of main-looper time brings it in as the last
        // child of the window's decor view.
        later(600);
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        assertTrue(decor.getChildAt(decor.getChildCount() - 1) instanceof ShowTipsView);
        // Reporting a connected state makes the disconnect button usable, and idle runs the UI
        // updates this posts.
        VpnStatus.updateStateString("CONNECTED", "", 0, VpnStatus.ConnectionStatus.LEVEL_CONNECTED);
        AppDriver.idle();
        main.findViewById(R.id.main_vpn_disconnect).performClick();
        View prompt = main.findViewById(R.id.dialog_disconnect_vpn);

        // The first back only removes the tip and leaves the disconnect prompt showing.
        main.onBackPressed();
        assertFalse(decor.getChildAt(decor.getChildCount() - 1) instanceof ShowTipsView);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        main.onBackPressed();
        assertEquals(View.GONE, prompt.getVisibility());
        // The third back shows a "leaving" progress dialog instead of finishing at once.
        main.onBackPressed();
        AppDriver.idle();
        ProgressDialog leaving = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.message_leaving_app), shadowOf(leaving).getMessage().toString());
        assertFalse(main.isFinishing());
        // After 1500 ms the progress dialog is gone and the activity finishes.
        later(1500);
        assertFalse(leaving.isShowing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void backLeavesAtOnceWithoutALoadedInterstitial() {
        main = driver.openMain(false);
        // A new InterstitialAd that was never loaded replaces the exit ad, so back must finish at
        // once with no dialog.
        main.exitInterstitialAd = new InterstitialAd(main);
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void tutorialButtonOpensTheFivePageWalkthrough() {
        main = driver.openMain(false);
        main.findViewById(R.id.main_unlock_app_tut).performClick();
        UnlockAppTutorialActivity tutorial = driver.followTo(UnlockAppTutorialActivity.class);
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorial_viewpager);
        assertEquals(5, pager.getAdapter().getCount());
        // This jumps to the last of the five pages without smooth scrolling, and idle lets its
        // fragment be created.
        pager.setCurrentItem(4, false);
        AppDriver.idle();
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>".
        View page = tutorial.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.tutorial_viewpager + ":4").getView();
        assertEquals(tutorial.getString(R.string.tutorial_unlock_app_5),
                ((TextView) page.findViewById(R.id.unlock_app_tut_description)).getText().toString());
    }

    @Test
    public void toolbarTitleShowsFrom90PercentCollapsedAndAnimatesOnlyOnCrossing() {
        main = driver.openMain(false);
        AppBarLayout bar = (AppBarLayout) main.findViewById(R.id.main_appbar);
        int range = bar.getTotalScrollRange();
        // The 90% threshold is rounded up. With a range of 200, for example, edge is 180, so an
        // offset of -179 keeps the title hidden and -180 shows it.
        int edge = (int) Math.ceil(range * 0.9);
        Animation hidden = main.buynowToolbar.getAnimation();
        assertEquals(0f, endAlpha(hidden), 0f);
        // One pixel short of the threshold: getting back the same animation object proves that no
        // new animation started.
        main.onOffsetChanged(bar, 1 - edge);
        assertSame(hidden, main.buynowToolbar.getAnimation());
        // Reaching the threshold starts a fade-in that ends at alpha 1.
        main.onOffsetChanged(bar, -edge);
        Animation shown = main.buynowToolbar.getAnimation();
        assertEquals(1f, endAlpha(shown), 0f);
        // Collapsing further stays on the same side of the threshold, so no new animation starts.
        main.onOffsetChanged(bar, -range);
        assertSame(shown, main.buynowToolbar.getAnimation());
        // Going back below the threshold starts a fade-out to alpha 0.
        main.onOffsetChanged(bar, 1 - edge);
        assertEquals(0f, endAlpha(main.buynowToolbar.getAnimation()), 0f);
    }

    @Test
    public void drawerItemsOpenTheirPlacesAndCloseTheDrawer() {
        final UserManager userManager = VPNApplication.getInstance().getUserManager();
        // The test waits for the backend's four unread notifications before main opens, so the
        // drawer badge can show them.
        userManager.loadListNotification(driver.app, null);
        AppDriver.waitFor("the notifications", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return userManager.getTotalUnReadNotifications() == 4;
            }
        });
        main = driver.openMain(false);
        assertEquals("Free VPN", text(R.id.drawer_user_name));
        assertEquals("1.0.5.f.180910", text(R.id.drawer_user_email));
        assertEquals("4", text(R.id.drawer_notification_count));
        assertEquals(View.GONE, main.findViewById(R.id.drawer_buy_vip).getVisibility());

        // Each tap returns the intent of the activity it started, and the short class name is
        // relative to the app package.
        assertEquals(".notification.NotificationActivity", tap(R.id.drawer_notification).getComponent().getShortClassName());
        assertEquals(".payment.InviteFriendActivity", tap(R.id.drawer_free_vip).getComponent().getShortClassName());
        assertEquals(".setting.SettingsActivity", tap(R.id.drawer_setting).getComponent().getShortClassName());
        assertEquals(".setting.FAQActivity", tap(R.id.drawer_faq).getComponent().getShortClassName());
        Intent rate = tap(R.id.drawer_rate_us);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.security.supervpn", rate.getDataString());
        assertEquals("https://www.facebook.com/placeholder.page", tap(R.id.drawer_like_us).getDataString());
        // The server entry opens a location dialog with eight entries instead of an activity.
        tap(R.id.drawer_server);
        AlertDialog servers = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(8, servers.getListView().getCount());
        // The feedback entry adds a DialogFeedback fragment, which must be the newest one.
        tap(R.id.drawer_improve);
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        assertTrue(fragments.get(fragments.size() - 1) instanceof DialogFeedback);
    }

    @Test
    public void pageLinkIsThePageAppsLinkWhenThatAppIsInstalled() {
        assertEquals("https://www.facebook.com/placeholder.page", FacebookUtil.getFacebookPageURL(driver.app));
        PackageInfo pageApp = new PackageInfo();
        pageApp.packageName = "com.facebook.katana";
        shadowOf(driver.app.getPackageManager()).installPackage(pageApp);
        assertEquals("fb://page/000000000000000", FacebookUtil.getFacebookPageURL(driver.app));
    }

    /** Opens the drawer by its toolbar button, taps the item, checks that the drawer closed. */
    private Intent tap(int item) {
        // The test clicks every ImageButton child of the toolbar, and the drawer toggle is
        // expected to be among them.
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.main_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        frames();
        assertTrue(main.drawer.isDrawerOpen());
        main.findViewById(item).performClick();
        frames();
        assertFalse(main.drawer.isDrawerOpen());
        // Taking the next started intent removes it from the queue, so a later tap sees only its
        // own. The result is null when the item starts nothing.
        return driver.shadowApp().getNextStartedActivity();
    }

    /** Runs the animation frames that Android's drawing would run, until the drawer settles. */
    private void frames() {
        // 60 frames of 16 ms give about one second. computeScroll steps the drawer's scroller,
        // which nothing advances here because no real drawing happens.
        for (int i = 0; i < 60; i++) {
            later(16);
            main.findViewById(R.id.drawer_layout).computeScroll();
        }
    }

    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The alpha an animation leaves behind when it ends. */
    private static float endAlpha(Animation animation) {
        Transformation end = new Transformation();
        // With the start at 0, sampling one millisecond past the duration yields the end state of
        // the animation.
        animation.setStartTime(0);
        animation.getTransformation(animation.getDuration() + 1, end);
        return end.getAlpha();
    }

    private int arc() {
        return ((ArcProgress) main.findViewById(R.id.main_traffic_left_seekbar1)).getProgress();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
