// Stand-in for Firebase's com.google.firebase.crash.FirebaseCrash (no com.google.firebase artifact
// is served here). Reports go to the device log only.
package com.google.firebase.crash;

import android.util.Log;

/**
 * Reports non-fatal errors.
 */
public final class FirebaseCrash {

    private FirebaseCrash() {
    }

    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "Reported non-fatal error", throwable);
    }
}
