// Stand-in for Firebase's com.google.firebase.analytics.FirebaseAnalytics (no com.google.firebase
// artifact is served here). Events stay in memory, where a test can read them; nothing is sent.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records the current screen and the logged events of one application.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private final Context applicationContext;
    private final List<Pair<String, Bundle>> loggedEvents = new CopyOnWriteArrayList<>();
    private String currentScreen;

    private FirebaseAnalytics(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * One instance per application; a new application (e.g. the next test) gets a fresh one.
     */
    public static FirebaseAnalytics getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (instance == null || instance.applicationContext != applicationContext) {
            instance = new FirebaseAnalytics(applicationContext);
        }
        return instance;
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        currentScreen = screenName;
    }

    public void logEvent(String name, Bundle params) {
        loggedEvents.add(Pair.create(name, params));
    }

    /** The screen name last set, or null. */
    public String getCurrentScreen() {
        return currentScreen;
    }

    /** Every logged event in order: first is the event name, second its parameters. */
    public List<Pair<String, Bundle>> getLoggedEvents() {
        return loggedEvents;
    }

    /**
     * Event parameter names.
     */
    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
    }

    /**
     * Event names.
     */
    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
    }
}
