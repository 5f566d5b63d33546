/*
 * onMessageReceived logs the sender and any notification body, then hands the whole message to
 * sendNotification. That method copies the data payload into the launch intent, wraps the intent
 * in a PendingIntent and posts the notification with the default notification sound, dismissed
 * when tapped.
 */
package com.security.supervpn.message;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.security.supervpn.R;
import com.security.supervpn.core.AppTracker;
import com.security.supervpn.loadingfree.LoadingFreeActivity;

/**
 * Turns each received message into a system notification that opens LoadingFreeActivity.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
  @Override
  public void onMessageReceived(RemoteMessage message) {
    AppTracker.log(this,"From: " + message.getFrom());
    if (message.getNotification() != null)
      AppTracker.log(this,"Notification Message Body: " + message.getNotification()
          .getBody());
    sendNotification(message);
  }

  private void sendNotification(RemoteMessage message) {
    Intent intent = new Intent(this, LoadingFreeActivity.class);
    // If LoadingFreeActivity is already on top of its task, it gets this intent through
    // onNewIntent and no new instance is created.
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // Data payload entries become string extras, so LoadingFreeActivity can read them from its launch
    // intent.
    if (message.getData().size() > 0) {
      for (String key : message.getData().keySet()) {
        intent.putExtra(key, message.getData().get(key));
      }
    }

    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
    // with those of the newest message.
    PendingIntent pendingIntent =
        PendingIntent.getActivity(this, 0 /* Request code */, intent,
            PendingIntent.FLAG_UPDATE_CURRENT);
    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    // A data-only message has no notification part: its "title" and "message" entries are shown.
    RemoteMessage.Notification notification = message.getNotification();
    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
        .setSmallIcon(R.mipmap.ic_launcher)
        .setContentTitle(notification != null ? notification.getTitle() : message.getData().get("title"))
        .setContentText(notification != null ? notification.getBody() : message.getData().get("message"))
        .setAutoCancel(true)
        .setSound(defaultSoundUri)
        .setContentIntent(pendingIntent);
    NotificationManager notificationManager =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    // The notification ID is fixed, so each new message replaces the previous notification instead
    // of adding another.
    notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
  }
}
