/*
 * Runs a daily reminder while the VPN is not connected, driven only by the action of each start
 * intent. A stop-connect action schedules a repeating alarm that sends a show action back to this
 * service each day. Each show calls addIdleTimeConnectVPN and, unless the user has switched it
 * off, posts a notification with that count and a protect button. Start-connect, cancel and
 * protect all remove the notification and alarm, and protect then opens LoadingFreeActivity with
 * the auto-connect extra.
 */
package com.security.supervpn.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.security.supervpn.BuildConfig;
import com.security.supervpn.R;
import com.security.supervpn.core.AppTracker;
import com.security.supervpn.loadingfree.LoadingFreeActivity;
import com.security.supervpn.user.UserManager;
import com.security.supervpn.util.Constants;

import de.blinkt.openvpn.core.VPNApplication;

import java.text.DateFormat;
import java.util.Date;

public class IdleNotification extends Service {
  public static final String ACTION_START_CONNECT_VPN = "vn.app.vpnpro.notification.action.startconnect";
  public static final String ACTION_STOP_CONNECT_VPN = "vn.app.vpnpro.notification.action.stopconnect";
  public static final String ACTION_SHOW_NOTIFICATION = "vn.app.vpnpro.notification.action.shownotification";
  public static final String ACTION_PROTECT_NOTIFICATION = "vn.app.vpnpro.notification.action.protectnotification";
  public static final String ACTION_CANCEL_NOTIFICATION = "vn.app.vpnpro.notification.action.cancelnotification";
  public static final int NOTIFICATION_ID = 3365;
  /**
   * Equals 86,400,000 ms. The product is computed in int arithmetic, where it fits, and then
   * widened to long.
   */
  private static final long DURATION_ONE_DAY = 1000 * 60 * 60 * 24;

  /**
   * Stops repeated stop actions from registering the alarm again and pushing back its first
   * firing. The flag belongs to this service instance and only cancelNotification clears it.
   */
  private boolean isAlarming = false;
  NotificationManager notificationManager ;
  NotificationCompat.Builder notifiBuilder ;
  RemoteViews remoteviews;

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Under START_STICKY the system may restart a killed service with a null intent. Such intents,
    // and intents without an action, are ignored.
    if (intent == null){
      return Service.START_STICKY;
    }
    String action = intent.getAction();
    if (action == null) {
      return Service.START_STICKY;
    }
    AppTracker.log(this , "Idle Notification Action : "+action);
    switch (action){
      case ACTION_START_CONNECT_VPN:{
        cancelNotification();
        break;
      }
      case ACTION_STOP_CONNECT_VPN:{
        idleConnect();
        break;
      }
      case ACTION_SHOW_NOTIFICATION:{
        showNotification();
        break;
      }
      case ACTION_CANCEL_NOTIFICATION:{
        cancelNotification();
        break;
      }
      case ACTION_PROTECT_NOTIFICATION:{
        protectNotification();
        break;
      }
    }
    return Service.START_STICKY;
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  private void idleConnect(){
    if (isAlarming) return;
    AppTracker.log(this,"idle Connect");
    isAlarming = true;
    Intent intent =  new Intent(getApplicationContext(), IdleNotification.class);
    intent.setAction(ACTION_SHOW_NOTIFICATION);
    // This has the same component, action and request code as the PendingIntent that
    // cancelNotification builds, which is how that method finds this alarm.
    PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

    // ELAPSED_REALTIME counts time since boot, including sleep, but does not wake the device, so a
    // due alarm is delivered when the device is next awake. The first run is one day from now,
    // then once every day.
    alarm.setRepeating(AlarmManager.ELAPSED_REALTIME,
        SystemClock.elapsedRealtime() + DURATION_ONE_DAY ,
        DURATION_ONE_DAY, pendingIntent);
  }

  private void showNotification(){
    UserManager userManager = VPNApplication.getInstance().getUserManager();
    // The count is updated before the preference check, so days with the notification switched off
    // still add to it. A missing preference counts as allowed.
    int idleTime = userManager.addIdleTimeConnectVPN();

    SharedPreferences groupPerfs = VPNApplication.getInstance().getPreferences();
    boolean isAlarmdAllow = groupPerfs.getBoolean(UserManager.TAG_NOTIFICATION_IDLE, true);
    if (!isAlarmdAllow) return;

    AppTracker.log(this, "show Notification at time : "+ DateFormat.getTimeInstance().format(new Date()));
    if (notificationManager == null) {
      notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }
    Intent launcherIntent;
    if (BuildConfig.FLAVOR.equals(Constants.VERSION_FREE_VPN)) {
      launcherIntent = new Intent(getApplicationContext(), LoadingFreeActivity.class);
    } else {
      launcherIntent = new Intent(getApplicationContext(), LoadingFreeActivity.class);
    }
    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
        0, launcherIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    // A new RemoteViews and builder are made on each show, so the text always carries the latest
    // count.
    remoteviews = new RemoteViews(getPackageName(), R.layout.layout_notification);

    notifiBuilder = new NotificationCompat.Builder(this);
    notifiBuilder.setSmallIcon(R.mipmap.ic_launcher)
        .setContentIntent(pendingIntent)
        .setAutoCancel(true)
        .setContent(remoteviews);

    Intent protectIntent = new Intent(this, IdleNotification.class);
    protectIntent.setAction(ACTION_PROTECT_NOTIFICATION);
    // Its action differs from the show intent's, so this PendingIntent is separate even with
    // request code 0. FLAG_CANCEL_CURRENT voids the button intent of any earlier notification.
    PendingIntent protectPendingIntent = PendingIntent.getService(
        getApplicationContext(),
        0,
        protectIntent,
        PendingIntent.FLAG_CANCEL_CURRENT);

    remoteviews.setOnClickPendingIntent(R.id.notification_protect, protectPendingIntent);
    remoteviews.setTextViewText(R.id.notification_text, getString(R.string.notification_idle_description, idleTime));
    // Because NOTIFICATION_ID is fixed, each daily post replaces the previous one, and
    // cancelNotification removes it by that same ID.
    notificationManager.notify(NOTIFICATION_ID,notifiBuilder.build());
  }

  private void cancelNotification(){
    // Start-connect, cancel and protect all run this. Connecting the VPN therefore also lets the
    // next stop action schedule a fresh alarm.
    VPNApplication.getInstance().getUserManager().removeIdleTimeConnectVPN();
    isAlarming = false;
    // A service created again since showNotification ran gets the manager here, so a notification
    // still on screen is cancelled.
    if (notificationManager == null) {
      notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }
    AppTracker.log(this,"cancel Notification");
    notificationManager.cancel(NOTIFICATION_ID);
    Intent intent =  new Intent(getApplicationContext(), IdleNotification.class);
    intent.setAction(ACTION_SHOW_NOTIFICATION);
    PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

    AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    // AlarmManager cancels every alarm whose intent matches this one by Intent.filterEquals, which
    // compares action and target component but not extras.
    alarm.cancel(pendingIntent);
  }

  private void protectNotification(){
    cancelNotification();
    AppTracker.log(this,"protect Notification");
    Intent launcherIntent;
    if (BuildConfig.FLAVOR.equals(Constants.VERSION_FREE_VPN)) {
      launcherIntent = new Intent(getApplicationContext(), LoadingFreeActivity.class);
    } else {
      launcherIntent = new Intent(getApplicationContext(), LoadingFreeActivity.class);
    }
    launcherIntent.putExtra(LoadingFreeActivity.DIRECT, LoadingFreeActivity.DIRECT_MAIN_AUTO_CONNECT);
    // An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK.
    launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(launcherIntent);
  }

}
