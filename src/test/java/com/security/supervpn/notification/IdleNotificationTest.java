/*
 * Robolectric test of the idle reminder. Connecting through ConnectVPN must leave no notification
 * and no alarm, and a silent DisconnectVPN must leave a repeating daily alarm. The test then fires
 * that alarm by hand, after writing the idle preference, and the notification it shows is checked
 * for its text. The notification's protect action must clear it and lead through
 * LoadingFreeActivity and MainActivity to ConnectVPN. setUp takes the shadows once per test and
 * both helpers share them, so connectAndStop must run before fire, which reads the next scheduled
 * alarm.
 */
package com.security.supervpn.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.security.supervpn.AppDriver;
import com.security.supervpn.R;
import com.security.supervpn.connect.ConnectVPN;
import com.security.supervpn.connect.ConnectVPNTest;
import com.security.supervpn.connect.DisconnectVPN;
import com.security.supervpn.core.MainActivity;
import com.security.supervpn.loadingfree.LoadingFreeActivity;
import com.security.supervpn.user.UserManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.IOException;

import de.blinkt.openvpn.core.VPNApplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IdleNotificationTest {
    @Rule
    public final AppDriver driver = new AppDriver();
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws IOException {
        // The shadows wrap the managers of the AppDriver's application, so alarms and
        // notifications posted by the app's services show up in them.
        alarms = shadowOf((AlarmManager) driver.app.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) driver.app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Connects (which clears the reminder), then stops the VPN. */
    private void connectAndStop() {
        ConnectVPNTest.open(driver, "US", "United States");
        ConnectVPNTest.waitConnected(driver, "United States");
        assertEquals(0, notifications.size());
        assertNull(alarms.peekNextScheduledAlarm());
        driver.launch(DisconnectVPN.class, new Intent().putExtra("silent_disconnect", true));
        // This runs the services the disconnect started, after which the test expects the daily
        // alarm to be scheduled.
        driver.runStartedServices();
    }

    /** Fires the alarm as Android would; the text of the notification shown. */
    private String fire(boolean setting) {
        // The preference is committed synchronously before firing, so the service started by the
        // alarm reads this value. With false, no notification is expected, which is why fire can
        // return null.
        VPNApplication.getInstance().getPreferences().edit().putBoolean(UserManager.TAG_NOTIFICATION_IDLE, setting).commit();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        driver.runStartedServices();
        // The message sits in the notification's custom RemoteViews rather than its title, so
        // contentView is inflated against the app to read the text view.
        Notification shown = notifications.getNotification(IdleNotification.NOTIFICATION_ID);
        return shown == null ? null : ((TextView) shown.contentView.apply(driver.app, null)
                .findViewById(R.id.notification_text)).getText().toString();
    }

    @Test
    public void stopSchedulesTheDailyReminderConnectCancelsItProtectConnects() {
        connectAndStop();
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().getIntervalMs());
        assertNull(fire(false));
        // The description argument expected here is 2; after the second connect and stop it is 1.
        assertEquals(driver.app.getString(R.string.notification_idle_description, 2), fire(true));

        connectAndStop();
        assertEquals(driver.app.getString(R.string.notification_idle_description, 1), fire(true));
        // The service is started directly with the protect action, as the notification's button
        // would start it, and afterwards no notification may remain.
        driver.app.startService(new Intent(driver.app, IdleNotification.class)
                .setAction(IdleNotification.ACTION_PROTECT_NOTIFICATION)); // its Protect button
        driver.runStartedServices();
        assertEquals(0, notifications.size());
        // With the tutorial disabled, the started activities must run from LoadingFreeActivity,
        // whose direct extra is 3, on to MainActivity and ConnectVPN.
        VPNApplication.getInstance().getUserManager().disableShowTutorial();
        assertEquals(3, driver.followTo(LoadingFreeActivity.class).getIntent().getIntExtra("direct", 0));
        driver.followTo(MainActivity.class);
        driver.followTo(ConnectVPN.class);
    }
}
