// Stand-in for Firebase's com.google.firebase.FirebaseApp (no com.google.firebase artifact is
// served here). It only keeps the application context for the other Firebase stand-ins.
package com.google.firebase;

import android.content.Context;

/**
 * The app's Firebase setup: holds the application context.
 */
public final class FirebaseApp {

    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Keeps the context's application context; a later call replaces the kept one.
     */
    public static FirebaseApp initializeApp(Context context) {
        instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }

    public static FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
