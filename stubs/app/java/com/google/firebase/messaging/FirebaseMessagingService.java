// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService (no
// com.google.firebase artifact is served here). No push service runs here: a test hands
// onMessageReceived a RemoteMessage as the push service would.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service that receives push messages.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
