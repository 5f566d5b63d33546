/*
 * Checks the rewarded-video button on the main screen against the user state held by the backend
 * that AppDriver runs. Watching a video gives extra traffic or a VIP code, depending on how many
 * rewards that user has already seen. The tip over the button shows only until it is dismissed.
 * The backend can hide the button altogether. openMain passes through the first-launch tutorial
 * and the tip's delay, and watchToTheEnd waits for the reward answer and for the video to close
 * before it reads the result dialog.
 */
package com.security.supervpn.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.security.supervpn.AppDriver;
import com.security.supervpn.R;
import com.security.supervpn.backend.UserState;
import com.security.supervpn.loadingfree.LoadingFreeActivity;
import com.security.supervpn.payment.PaymentActivity;
import com.security.supervpn.user.UserManager;

import net.frederico.showtipsview.ShowTipsView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import de.blinkt.openvpn.core.VPNApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest {
    @Rule
    public final AppDriver driver = new AppDriver();
    private UserState user;
    private final UserManager userManager = VPNApplication.getInstance().getUserManager();

    @Before
    public void setUp() throws Exception {
        // The backend keeps this state per device UUID, and tests edit it before opening main so
        // that the app reads the edited values.
        user = driver.backend.user(VPNApplication.getUUID());
    }

    @Test
    public void tipShowsOnceAndTheVideosFreeTrafficReachesTheMainScreen() {
        MainActivity main = openMain();
        View video = main.findViewById(R.id.main_rewarded_video_layout);
        assertEquals(View.VISIBLE, video.getVisibility());
        // The tip's first child holds its controls, and the child at index 2 is the one this test
        // clicks to dismiss it.
        ViewGroup tip = (ViewGroup) tip(main).getChildAt(0);
        tip.getChildAt(2).performClick();
        assertNull(tip(main));
        // Once dismissed, the tip is recorded as not to be shown again.
        assertFalse(UserManager.showShowTipRewardedVideo());

        // A second click before the answer arrives must not earn a second reward, so rewardsSeen
        // ends at 1.
        video.performClick();
        video.performClick();
        assertEquals("You got 100 MB of free traffic", watchToTheEnd());
        assertEquals(1, user.rewardsSeen);
        // 750 MB plus the 100 MB reward leaves 850 MB.
        assertEquals("850 MB", trafficLeft(main));
        assertEquals(View.GONE, video.getVisibility());
    }

    @Test
    public void backClosesTheTipForGoodAndACodeRewardOpensTheCodeDialog() {
        // With one reward already seen, the next one is a VIP code instead of traffic, so traffic
        // stays at 750 MB.
        user.rewardsSeen = 1;
        MainActivity main = openMain();
        assertNotNull(tip(main));
        main.onBackPressed();
        assertNull(tip(main));

        main.findViewById(R.id.main_rewarded_video_layout).performClick();
        assertEquals("You got a VIP code", watchToTheEnd());
        assertEquals("750 MB", trafficLeft(main));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.followTo(PaymentActivity.class);
        assertEquals("VIDEO3", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_enter_code_text)).getText().toString());

        // A fresh main screen shows the button again but no tip, because back dismissed the tip
        // for good.
        MainActivity later = driver.launch(MainActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, later.findViewById(R.id.main_rewarded_video_layout).getVisibility());
        assertNull(tip(later));
    }

    @Test
    public void noVideoButtonWhenTheBackendDoesNotAllowIt() {
        // A videoview of 0 on the backend keeps the button hidden.
        user.videoview = 0;
        assertEquals(View.GONE, openMain().findViewById(R.id.main_rewarded_video_layout).getVisibility());
    }

    /** First launch: the user data comes in during the tutorial; then the tip's delay passes. */
    private MainActivity openMain() {
        LoadingFreeActivity launcher = driver.launch(LoadingFreeActivity.class, new Intent());
        // The user data must arrive before the free-user button is tapped, so that main opens with
        // it.
        AppDriver.waitFor("the user data", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return userManager.getUserDetail() != null;
            }
        });
        launcher.findViewById(R.id.tutorial_button_freeuser).performClick();
        MainActivity main = driver.followTo(MainActivity.class);
        // One second lets the tip's delay pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    /** Waits for the reward answer, lets the video close, returns the result shown. */
    private String watchToTheEnd() {
        AppDriver.waitFor("the reward answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return userManager.getRewardDetail() != null;
            }
        });
        // Three seconds let the video close and the result dialog appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static String trafficLeft(MainActivity main) {
        return ((TextView) main.findViewById(R.id.main_total_traffic_left)).getText().toString();
    }

    /**
     * Scans the decor view's children for the tip, and returns null when none is attached.
     */
    private static ViewGroup tip(MainActivity main) {
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof ShowTipsView) {
                return (ViewGroup) decor.getChildAt(i);
            }
        }
        return null;
    }
}
