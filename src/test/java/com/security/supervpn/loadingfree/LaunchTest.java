/*
 * Checks where the launcher activity sends the user. The first launch shows a tutorial and later
 * launches go straight to main. The "direct" extra and the notification extras pick ConnectVPN,
 * main or the notification screen. The loading interstitial is awaited while it loads and while it
 * shows, it is skipped for VIP users, and an ad answer that comes too late starts nothing more.
 * started waits for the next started activity and checks its class. ad reads the launcher's
 * private interstitial by reflection, and in these tests an ad still loaded after routing counts
 * as not shown.
 */
package com.security.supervpn.loadingfree;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.security.supervpn.AppDriver;
import com.security.supervpn.BuildConfig;
import com.security.supervpn.R;
import com.security.supervpn.connect.ConnectVPN;
import com.security.supervpn.core.MainActivity;
import com.security.supervpn.database.user.UserDetail;
import com.security.supervpn.notification.NotificationActivity;
import com.security.supervpn.user.UserManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import de.blinkt.openvpn.core.VPNApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Rule
    public final AppDriver driver = new AppDriver();
    private UserManager userManager;

    @Before
    public void setUp() throws IOException {
        userManager = VPNApplication.getInstance().getUserManager();
    }

    @Test
    public void firstLaunchShowsTheTutorialAndLaterLaunchesGoStraightToMain() throws Exception {
        LoadingFreeActivity first = launch(new Intent());
        View freeUser = first.findViewById(R.id.tutorial_button_freeuser);
        assertNotNull(freeUser);
        freeUser.performClick();
        AppDriver.idle();
        // The fragment now in the content area shows the support line with the build's version
        // name.
        View loading = first.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        assertEquals(first.getString(R.string.payment_need_support, BuildConfig.VERSION_NAME),
                ((TextView) loading.findViewById(R.id.support_version)).getText().toString());
        assertNotNull(driver.followTo(MainActivity.class));
        assertTrue(first.isFinishing());
        InterstitialAd ad = ad(first);
        // By the assertion message, an ad that is neither loaded nor loading has already been
        // shown.
        assertFalse("the interstitial was shown", ad.isLoaded() || ad.isLoading());
        waitForUserData();
        assertEquals(driver.backend.user(VPNApplication.getUUID()).scode, userManager.getUserDetail().getScode());

        // Clearing the user detail makes the wait below wait for a fresh fetch on this launch.
        userManager.setUserDetail(null);
        LoadingFreeActivity later = launch(new Intent());
        assertNull(later.findViewById(R.id.tutorial_button_freeuser));
        assertNotNull(driver.followTo(MainActivity.class));
        assertTrue(later.isFinishing());
        waitForUserData();
        // Once the user data arrives, nothing else may be started.
        assertNull("the launcher routes once", driver.shadowApp().peekNextStartedActivity());
    }

    @Test
    public void theDirectExtraAndNotificationExtrasPickTheScreen() throws Exception {
        userManager.disableShowTutorial();
        // direct 1 opens ConnectVPN directly and passes the country and package extras on.
        launch(new Intent().putExtra("direct", 1).putExtra("countryShort", "JP")
                .putExtra("countryLong", "Japan").putExtra("packageName", "org.example.browser"));
        Intent connect = started(ConnectVPN.class);
        assertEquals("JP", connect.getStringExtra("countryShort"));
        assertEquals("Japan", connect.getStringExtra("countryLong"));
        assertEquals("org.example.browser", connect.getStringExtra("packageName"));

        // Both 2 and 7 open a plain main screen, with no action and no auto-connect extra, and
        // show no interstitial.
        for (int direct : new int[]{2, 7}) {
            LoadingFreeActivity launcher = launch(new Intent().putExtra("direct", direct));
            Intent main = started(MainActivity.class);
            assertNull(main.getAction());
            assertFalse(main.hasExtra(MainActivity.DIRECT_AUTO_CONNECT));
            assertTrue("no interstitial on the way to " + direct, ad(launcher).isLoaded());
        }

        launch(new Intent().putExtra("direct", 3));
        driver.followTo(MainActivity.class);
        // direct 3 goes through main, which then connects to the default US location.
        assertEquals("US", started(ConnectVPN.class).getStringExtra("countryShort"));

        launch(new Intent().putExtra("id", "3").putExtra("title", "7 VIP days for you").putExtra("type", "2"));
        // Notification extras make main open with the show-notification action, and main then
        // starts the notification screen.
        assertEquals(MainActivity.ACTION_SHOW_NOTIFICATION, driver.followTo(MainActivity.class).getIntent().getAction());
        started(NotificationActivity.class);
    }

    @Test
    public void theLauncherWaitsForTheLoadingAdAndWhileItShowsAndSkipsItForVip() throws Exception {
        LoadingFreeActivity launcher = launch(new Intent());
        launcher.findViewById(R.id.tutorial_button_freeuser).performClick();
        InterstitialAd ad = ad(launcher);
        assertTrue(ad.isLoading());
        // While the ad is loading, routing waits and starts nothing.
        launcher.directToActivity();
        assertNull(driver.shadowApp().peekNextStartedActivity());
        // Each task is run one at a time until loading ends, so the ad is caught right as it
        // shows.
        while (ad.isLoading()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertFalse("the ad is showing", ad.isLoaded());
        // While the ad shows, routing still waits.
        launcher.directToActivity();
        assertNull(driver.shadowApp().peekNextStartedActivity());
        started(MainActivity.class);
        waitForUserData();

        // VIP is set both locally and on the backend, so the fetched user data keeps it.
        UserDetail vip = new UserDetail();
        vip.setIsvip(UserManager.USER_VIP_SUBSCRIPTION);
        userManager.setUserDetail(vip);
        driver.backend.user(VPNApplication.getUUID()).isvip = UserManager.USER_VIP_SUBSCRIPTION;
        launcher = launch(new Intent());
        started(MainActivity.class);
        assertTrue("no interstitial for VIP users", ad(launcher).isLoaded());
    }

    @Test
    public void anAdTimedOutOnTheTutorialGetsTenSecondsMoreAndALateAnswerRoutesNoMore() throws Exception {
        LoadingFreeActivity launcher = launch(new Intent());
        waitForUserData();
        // Ten seconds left on the tutorial without a tap start nothing.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertNull(driver.shadowApp().peekNextStartedActivity());
        // holdAd keeps the ad from answering and hands back its listener, so the test can answer
        // late.
        AdListener slowAd = AppDriver.holdAd(ad(launcher));
        launcher.findViewById(R.id.tutorial_button_freeuser).performClick();
        AppDriver.idle();
        assertNull(driver.shadowApp().peekNextStartedActivity());
        // After the tap, ten more seconds let routing go ahead without the ad.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        started(MainActivity.class);

        // The late load answer must not route a second time.
        slowAd.onAdLoaded();
        assertNull(driver.shadowApp().peekNextStartedActivity());
    }

    private void waitForUserData() {
        AppDriver.waitFor("the user data", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return userManager.getUserDetail() != null;
            }
        });
        AppDriver.idle();
    }

    private LoadingFreeActivity launch(Intent intent) {
        return driver.launch(LoadingFreeActivity.class, intent);
    }

    /**
     * Waits for the next activity the app starts, checks its class and returns its intent.
     */
    private Intent started(Class<?> type) {
        AppDriver.waitFor(type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return driver.shadowApp().peekNextStartedActivity() != null;
            }
        });
        // Taking the intent removes it from the queue, so the next call sees only later starts.
        Intent intent = driver.shadowApp().getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The launcher's interstitial: still loaded after routing means it was not shown.
     */
    private static InterstitialAd ad(LoadingFreeActivity activity) throws Exception {
        // loadingInterstitialAd is private, so its value is read through reflection.
        Field field = LoadingFreeActivity.class.getDeclaredField("loadingInterstitialAd");
        field.setAccessible(true);
        return (InterstitialAd) field.get(activity);
    }
}
