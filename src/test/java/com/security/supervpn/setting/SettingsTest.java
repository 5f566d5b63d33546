/*
 * Robolectric tests of the settings and FAQ screens, driven by tap, which finds a preference by
 * key in the screen's ListView and clicks its row. They check the about dialog and the idle
 * switch, which schedules or cancels the reminder alarm through the IdleNotification service. They
 * also check that the two auto-connect settings make the next main-screen opening start
 * ConnectVPN. connectedOnStart clears queued activity starts before opening main, so it reports
 * only what that opening starts.
 */
package com.security.supervpn.setting;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.security.supervpn.AppDriver;
import com.security.supervpn.R;
import com.security.supervpn.notification.IdleNotification;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import de.blinkt.openvpn.core.VPNApplication;
import de.blinkt.openvpn.core.VpnStatus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public final AppDriver driver = new AppDriver();

    @Test
    public void settingsShowAboutAndDriveIdleReminderAndAutoConnect() {
        driver.openMain(false).findViewById(R.id.drawer_setting).performClick();
        SettingsActivity settings = driver.followTo(SettingsActivity.class);

        tap(settings, "setting_about_us");
        assertEquals("Free VPN, version 1.0.5.f.180910",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));

        AlarmManager alarms = (AlarmManager) driver.app.getSystemService(Context.ALARM_SERVICE);
        // After an even number of taps the switch is back at its starting value and an alarm is
        // expected; one more tap must remove it. runStartedServices runs the service each tap
        // started.
        tap(settings, "notification_idle");
        tap(settings, "notification_idle");
        driver.runStartedServices();
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        tap(settings, "notification_idle");
        driver.runStartedServices();
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        tap(settings, "connect_when_app_start");
        // With app-start connect on and a stored last location, the next main opening must start
        // ConnectVPN for that country.
        VPNApplication.getInstance().getUserManager().setLastConnectedLocation("DE", "Germany");
        assertEquals("DE", connectedOnStart().getStringExtra("countryShort"));
    }

    @Test
    public void idleSwitchAlwaysCancelsButStartsNoCountdownWhileAVpnIsActive() {
        SettingsActivity settings = driver.launch(SettingsActivity.class, new Intent());
        // VpnStatus is put in the connected state and earlier service starts are dropped, so the
        // next started service is the one this tap starts: a cancel. The following tap must start
        // no service at all.
        VpnStatus.updateStateString("CONNECTED", "", 0, VpnStatus.ConnectionStatus.LEVEL_CONNECTED);
        driver.shadowApp().clearStartedServices();
        tap(settings, "notification_idle");
        assertEquals(IdleNotification.ACTION_CANCEL_NOTIFICATION, driver.shadowApp().getNextStartedService().getAction());
        tap(settings, "notification_idle");
        assertNull(driver.shadowApp().getNextStartedService());
    }

    @Test
    public void appStartConnectNeedsALastLocationWhileBootConnectDoesNot() {
        SettingsActivity settings = driver.launch(SettingsActivity.class, new Intent());
        // Without a stored last location, app-start connect starts nothing. Boot connect, turned
        // on next, must start ConnectVPN for US anyway.
        tap(settings, "connect_when_app_start");
        assertNull(connectedOnStart());
        tap(settings, "connect_when_boot_completed");
        assertEquals("US", connectedOnStart().getStringExtra("countryShort"));
    }

    @Test
    public void faqListsFifteenQuestionsAndShowsAnAnswerUntilBack() {
        FAQActivity faq = driver.launch(FAQActivity.class, new Intent());
        assertEquals(15, ((ListView) faq.findViewById(android.R.id.list)).getCount());
        tap(faq, "faq_how_much_data_is_included_in_the_free");
        // Idling lets the fragment that shows the answer attach. Back must then hide the detail
        // without finishing the activity.
        AppDriver.idle();
        View detail = faq.findViewById(R.id.faq_detail);
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals(faq.getString(R.string.faq_how_much_data_is_included_in_the_free), text(detail, R.id.fragment_detail_faq_title));
        assertEquals(faq.getString(R.string.faq_how_much_data_is_included_in_the_free_detail), text(detail, R.id.fragment_detail_faq_detail));
        faq.onBackPressed();
        AppDriver.idle();
        assertEquals(View.GONE, detail.getVisibility());
        assertFalse(faq.isFinishing());
    }

    /** Opens the main screen as the next app start does; returns its ConnectVPN start, or null. */
    private Intent connectedOnStart() {
        // Clearing first keeps a start left by earlier actions from being taken for one made by
        // this opening. The assertion allows only no start or a ConnectVPN start.
        driver.shadowApp().clearNextStartedActivities();
        driver.openMain(false);
        Intent started = driver.shadowApp().getNextStartedActivity();
        assertTrue(started == null || started.getComponent().getShortClassName().equals(".connect.ConnectVPN"));
        return started;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the preference with this key in the list of a preference screen. */
    private static void tap(Activity activity, String key) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // The list items are Preference objects, so the key picks the row. getChildAt counts
            // only laid-out rows from the top, so row i must be visible and the list not scrolled.
            if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        // An unknown key fails the test with that key named.
        throw new AssertionError("no preference " + key);
    }
}
