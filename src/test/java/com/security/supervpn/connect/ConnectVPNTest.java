/*
 * Drives the country connection screen under Robolectric and checks what it leaves behind: the
 * connected profile, the connection count, the rating popup, the credential prompt, the error
 * dialog and the consent flow. Each test opens the screen with country extras, then polls with
 * AppDriver.waitFor while running the services the app has started, since the engine reaches
 * connected only while those services run. The helpers open, waitConnected and requests are public
 * and static. A list from requests counts only requests queued after it is made, so it must be
 * made before the action it measures.
 */
package com.security.supervpn.connect;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.android.gms.ads.AdListener;
import com.google.gson.Gson;
import com.security.supervpn.AppDriver;
import com.security.supervpn.R;
import com.security.supervpn.ads.RatingPopupActivity;
import com.security.supervpn.crypto.AESCrypt;
import com.security.supervpn.database.VPNObject;
import com.security.supervpn.loadingfree.LoadingFreeActivity;
import com.security.supervpn.request.Links;
import com.security.supervpn.user.UserManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNApplication;
import de.blinkt.openvpn.core.VpnStatus;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectVPNTest {
    @Rule
    public final AppDriver driver = new AppDriver();
    private UserManager user;

    @Before
    public void setUp() throws IOException {
        // The user manager is read from the running application instance, so the counts it reports
        // are the ones the screens update during the test.
        user = VPNApplication.getInstance().getUserManager();
    }

    /** ConnectVPN as a shortcut or the app sheet starts it. */
    public static ConnectVPN open(AppDriver driver, String countryShort, String countryLong) {
        return driver.launch(ConnectVPN.class, intent(driver, countryShort, countryLong));
    }

    private static Intent intent(AppDriver driver, String countryShort, String countryLong) {
        // An explicit intent carrying only the two country extras; tests that need a package to
        // open chain another putExtra onto the returned intent.
        return new Intent(driver.app, ConnectVPN.class)
                .putExtra(ConnectVPN.COUNTRY_SHORT, countryShort).putExtra(ConnectVPN.COUNTRY_LONG, countryLong);
    }

    /** Waits until the app has opened the system's VPN consent screen. */
    private void awaitConsentScreen(final Intent consent) {
        AppDriver.waitFor("the consent screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares by identity, because the screen starts the very intent object passed to
                // ShadowVpnService.setPrepareResult; peek leaves it queued for the later
                // receiveResult.
                return driver.shadowApp().peekNextStartedActivity() == consent;
            }
        });
    }

    /** Runs the services the app starts until the engine reports the country connected. */
    public static void waitConnected(final AppDriver driver, final String country) {
        AppDriver.waitFor(country + " connected", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll runs the services started since the last poll, since the connection
                // advances only inside them.
                driver.runStartedServices();
                VpnProfile vpn = ProfileManager.getLastConnectedVpn();
                // Name and active state must both match: a profile left from an earlier country,
                // or the right one not yet up, keeps the wait going.
                return vpn != null && vpn.getName().equals(country) && VpnStatus.isVPNActive();
            }
        });
        // Once connected, the main looper is drained and services run again so work posted on
        // connection is done before the caller asserts.
        AppDriver.idle();
        driver.runStartedServices();
    }

    /** Requests to this link that the app queues from now on. */
    public static List<String> requests(final String link) {
        // A copy-on-write list lets the listener add entries while the test reads the size, with
        // no locking.
        final List<String> urls = new CopyOnWriteArrayList<>();
        VPNApplication.getInstance().getRequestQueue().addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> request, int event) {
                // Only the QUEUED event counts, so each request is counted once; the prefix match
                // keeps other endpoints out of the list.
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().startsWith(link)) {
                    urls.add(request.getUrl());
                }
            }
        });
        // The returned list keeps growing, so callers read its size after the actions they
        // measure.
        return urls;
    }

    private static AlertDialog dialog() {
        AppDriver.waitFor("a dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A dismissed earlier dialog fails the isShowing check, so the wait ends only once
                // a new dialog is up.
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs what the click posts, such as finishing the screen, before the next
        // assertion.
        AppDriver.idle();
    }

    private static void assertErrorEnds(ConnectVPN screen) {
        AlertDialog error = dialog();
        assertEquals(screen.getString(R.string.get_profile_error),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // Confirming the error must finish the screen, so no failure path leaves it open.
        click(error, BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void connectFromTheMainScreen() {
        driver.openMain(false).findViewById(R.id.main_vpn_connect).performClick();
        ConnectVPN screen = driver.followTo(ConnectVPN.class);
        // The main screen's connect button goes to United States, stored under the code US.
        waitConnected(driver, "United States");
        assertEquals("US", user.getLastConnectedLocation());
        // A fresh test starts from zero, so one connection gives a count of 1.
        assertEquals(1, user.getConnectedTime());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void ratingPopupFromTheThirdConnection() {
        // Seeding the stored count at 2 makes this connection the third.
        VPNApplication.getInstance().getPreferences().edit().putInt(UserManager.TAG_CONNECTED_TIME, 2).commit();
        open(driver, "GB", "United Kingdom");
        waitConnected(driver, "United Kingdom");
        RatingPopupActivity popup = driver.followTo(RatingPopupActivity.class);
        popup.findViewById(R.id.rating_later).performClick();
        // Later closes the popup but keeps it due.
        assertTrue(popup.isFinishing() && user.shouldShowRatePopup());

        // The first popup has finished, so a second one is launched directly with the country
        // extra.
        popup = driver.launch(RatingPopupActivity.class, new Intent().putExtra("country", "United Kingdom"));
        popup.findViewById(R.id.rating_rate).performClick();
        Intent store = driver.shadowApp().getNextStartedActivity();
        assertEquals("market://details?id=com.security.supervpn", store.getDataString());
        assertTrue(popup.isFinishing());
        assertFalse(user.shouldShowRatePopup());
    }

    @Test
    public void profileAskingForCredentials() {
        // Japan's profile asks for credentials, so a dialog with username and password fields
        // appears before any connection.
        open(driver, "JP", "Japan");
        AlertDialog ask = dialog();
        ((EditText) ask.findViewById(R.id.username)).setText("me");
        ((EditText) ask.findViewById(R.id.password)).setText("secret");
        click(ask, BUTTON_POSITIVE);
        waitConnected(driver, "Japan");
        VpnProfile profile = ProfileManager.getLastConnectedVpn();
        assertEquals("me", profile.mUsername);
        assertNull(profile.mPassword); // "save" unchecked: for this time only
        // The password is kept only in the transient field, for this session.
        assertEquals("secret", profile.mTransientPW);

        // The listener is made after Japan connected, so it counts only requests made for
        // Singapore.
        List<String> profiles = requests(Links.getLinkProfile());
        ConnectVPN singapore = open(driver, "SG", "Singapore"); // Japan is torn down first
        ask = dialog();
        // A connectivity broadcast while the prompt is open must not queue a second profile
        // download; the count stays at Singapore's one request.
        driver.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.idle();
        assertEquals("later network changes load nothing more", 1, profiles.size());
        // Cancelling the prompt ends the attempt: Japan's profile is already gone, the screen
        // finishes and no VPN is up.
        click(ask, BUTTON_NEGATIVE);
        assertNull(ProfileManager.getInstance(driver.app).getProfileByName("Japan"));
        assertTrue(singapore.isFinishing());
        assertFalse(VpnStatus.isVPNActive());
    }

    @Test
    public void refusalFailedRequestAndBrokenProfilesShowTheErrorDialog() {
        // First failure: an unknown country code.
        assertErrorEnds(open(driver, "XX", "Nowhere"));
        // Second failure: with the backend server stopped, the profile request fails.
        driver.backend.stop();
        ConnectVPN screen = open(driver, "US", "United States");
        assertErrorEnds(screen);
        // ContextWrapper(null) has no package name: the profile is sealed with another key.
        String config = AESCrypt.encrypt(new ContextWrapper(null), "client\nremote 127.0.0.1 1194\n");
        // Third failure: a config sealed under another key cannot be read, and the import ends in
        // the same dialog.
        screen.startConfigImport(new Gson().fromJson("{countryLong:'Nowhere',openVpnConfigDataBase64:'"
                + config + "'}", VPNObject.VPNDetail.class));
        assertErrorEnds(screen);
        assertFalse(VpnStatus.isVPNActive());
    }

    @Test
    public void theConsentScreenPausingTheScreenLoadsNoSecondProfile() {
        List<String> profiles = requests(Links.getLinkProfile());
        final Intent consent = new Intent("consent");
        // When prepare returns an intent, the screen opens that consent activity instead of
        // connecting at once.
        ShadowVpnService.setPrepareResult(consent);
        // A controller lets the test pause and resume the screen around the consent result.
        ActivityController<ConnectVPN> france = driver.build(ConnectVPN.class, intent(driver, "FR", "France")).setup();
        awaitConsentScreen(consent);
        // Pause, result, resume is the path the screen takes when coming back from consent; the
        // asserts require one profile request and one connection for it.
        france.pause();
        shadowOf(france.get()).receiveResult(consent, Activity.RESULT_OK, null);
        france.resume();
        waitConnected(driver, "France");
        assertEquals(1, profiles.size());
        assertEquals(1, user.getConnectedTime());
    }

    @Test
    public void anAdAnsweringAfterItsTimeoutStartsNoSecondConnection() throws Exception {
        ActivityController<ConnectVPN> controller = driver.build(ConnectVPN.class, intent(driver, "US", "United States"));
        // The ad is reached after create and before start; holdAd returns the AdListener the test
        // fires itself later.
        AdListener ad = AppDriver.holdAd(controller.create().get().mInterstitialAd);
        controller.start().resume();
        // Advancing the main looper ten seconds lets the screen give up waiting for the ad and
        // connect without it.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        waitConnected(driver, "United States");
        VpnProfile profile = ProfileManager.getLastConnectedVpn();
        // The late onAdLoaded must start no second connection: the profile stored under that name
        // stays the same object.
        ad.onAdLoaded();
        driver.runStartedServices();
        assertSame(profile, ProfileManager.getInstance(driver.app).getProfileByName("United States"));
    }

    @Test
    public void sameVpnOpensTheChosenAppRefusedConsentStaysDown() {
        open(driver, "US", "United States");
        waitConnected(driver, "United States");
        List<String> profiles = requests(Links.getLinkProfile());
        // Asking again for the connected country, with a package name, opens that app instead of
        // loading a profile.
        ConnectVPN same = driver.launch(ConnectVPN.class, intent(driver, "US", "United States")
                .putExtra(ConnectVPN.PACKAGE_NAME, "com.security.supervpn")); // any launchable app
        AppDriver.idle();
        assertTrue(same.isFinishing());
        // This app's own package opens through its launcher activity.
        assertEquals(LoadingFreeActivity.class.getName(), driver.shadowApp().getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, profiles.size());
        VPNApplication.getInstance().getPreferences().edit().remove(UserManager.TAG_CONNECTED_TIME).commit();
        ConnectVPN gone = driver.launch(ConnectVPN.class, intent(driver, "US", "United States")
                .putExtra(ConnectVPN.PACKAGE_NAME, "com.example.gone"));
        assertTrue(gone.isFinishing());
        assertNull("an app that is not installed is not opened", driver.shadowApp().peekNextStartedActivity());

        // A consent result of RESULT_CANCELED must leave no VPN active and no profile recorded as
        // last connected.
        final Intent consent = new Intent("consent");
        ShadowVpnService.setPrepareResult(consent);
        ConnectVPN france = open(driver, "FR", "France");
        awaitConsentScreen(consent);
        shadowOf(france).receiveResult(consent, Activity.RESULT_CANCELED, null);
        driver.runStartedServices();
        assertFalse(VpnStatus.isVPNActive());
        assertNull(ProfileManager.getLastConnectedVpn());
    }
}
