/*
 * Tests how the launcher's user data fetch updates the user manager: VIP type, traffic, free
 * limit, invite code, update prompts and failed requests, plus one sign-out case. Each test sets
 * the backend server's per-user state or version fields. launchAndFetch then starts
 * LoadingFreeActivity, follows it to the main screen and polls until its fetch flag clears. setUp
 * turns the tutorial off so the launcher goes straight to loading.
 */
package com.security.supervpn.core;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;

import com.security.supervpn.AppDriver;
import com.security.supervpn.BuildConfig;
import com.security.supervpn.backend.BackendServer;
import com.security.supervpn.backend.UserState;
import com.security.supervpn.database.user.UserDetail;
import com.security.supervpn.loadingfree.LoadingFreeActivity;
import com.security.supervpn.user.TrafficCount;
import com.security.supervpn.user.UserManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.concurrent.Callable;

import de.blinkt.openvpn.core.VPNApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    private static final long MB = TrafficCount.MEGABYTE_TO_BYTE;
    @Rule
    public final AppDriver driver = new AppDriver();
    private UserManager userManager;

    @Before
    public void setUp() throws IOException {
        userManager = VPNApplication.getInstance().getUserManager();
        userManager.disableShowTutorial();
    }

    @Test
    public void theLaunchFetchSetsVipStateTrafficAndInviteCode() {
        UserState user = driver.backend.user(VPNApplication.getUUID());
        user.isvip = UserManager.USER_VIP_SUBSCRIPTION;
        user.totalUse = 300 * MB;
        user.totalFreeTraffic = 900 * MB;
        // The 5 MB counted on the device is replaced by the server's 300 MB, not added to it.
        TrafficCount.addTraffic(5 * MB);
        LoadingFreeActivity launcher = launchAndFetch();
        assertTrue(userManager.isUserDataValid());
        assertEquals(UserManager.USER_VIP_SUBSCRIPTION, userManager.getVipType());
        assertEquals(300 * MB, TrafficCount.getTraffic());
        assertEquals(900 * MB, userManager.getMaxFreeTraffic());
        assertEquals(user.scode, userManager.getUserDetail().getScode());
        assertFalse(launcher.hasAlertUpdateApp);
    }

    @Test
    public void updateCodesAndFailedRequests() throws IOException {
        // A latest version above this build raises the update prompt, but the data stays valid.
        driver.backend.latestVersion = BuildConfig.VERSION_CODE + 1;
        LoadingFreeActivity launcher = launchAndFetch();
        assertTrue("error 2 passes", userManager.isUserDataValid());
        assertTrue(launcher.hasAlertUpdateApp);

        // An HTML error page instead of JSON makes the fetch count as failed.
        driver.backend.errorPage = "<html>Bad gateway</html>";
        launchAndFetch();
        assertFalse("an answer that is not JSON fails", userManager.isUserDataValid());

        driver.backend.stop();
        launcher = launchAndFetch();
        assertFalse("a failed request fails", userManager.isUserDataValid());

        // A new backend server is started and http.proxyPort is pointed at its port, so the app's
        // requests reach it again.
        driver.backend = BackendServer.start();
        System.setProperty("http.proxyPort", String.valueOf(driver.backend.getPort()));
        // A minimum version above this build gives emergency state 3 and marks the data invalid.
        driver.backend.minVersion = BuildConfig.VERSION_CODE + 1;
        driver.backend.latestVersion = BuildConfig.VERSION_CODE + 1;
        launcher = launchAndFetch();
        assertEquals(3, launcher.stateEmergencyUpdateApp);
        assertFalse("error 3 fails", userManager.isUserDataValid());
        assertTrue(launcher.hasAlertUpdateApp);
    }

    @Test
    public void aSignedOutUserIsNotLoggedInAgainByTheNextFetch() {
        userManager.setAuthenticatedData(new FirebaseUser() {
            public Task<GetTokenResult> getIdToken(boolean forceRefresh) { return null; }
            public String getEmail() { return "me@example.com"; }
            public String getDisplayName() { return "Me"; }
            public Uri getPhotoUrl() { return null; }
        }, "token");
        // Signing out and then a fetch completing must leave the user logged out.
        userManager.onClearAuthenicationUser();
        userManager.onFetchDataCompleted(new UserDetail());
        assertFalse(userManager.isLogin());
    }

    /**
     * Starts the launcher, which routes to the main screen whatever the fetch brings, and waits
     * for the user data request to end.
     */
    private LoadingFreeActivity launchAndFetch() {
        final LoadingFreeActivity launcher = driver.launch(LoadingFreeActivity.class, new Intent());
        driver.followTo(MainActivity.class);
        AppDriver.waitFor("the user data request", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !launcher.isFetchingUserData;
            }
        });
        return launcher;
    }
}
