// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceIdService (no com.google.firebase
// artifact is served here). Nothing here refreshes the token.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service told when the push token is created or changes.
 */
public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
