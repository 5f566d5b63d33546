/*
 * Static helpers for logging and Firebase Analytics events. The Object overloads of log and error
 * build a tag from "AppTag " plus the simple class name and hand it to the String overloads, whose
 * bodies are empty. trackerScreen sets the current screen, and trackerButton and trackerStatus
 * each send a SELECT_CONTENT event with a category, an action and a content type of "button" or
 * "status". The Activity and Object overloads prefix the action with "BT" or "ST". Exceptions
 * raised while recording are caught rather than thrown to callers.
 */
package com.security.supervpn.core;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.blinkt.openvpn.core.VPNApplication;

public class AppTracker {
    private static final boolean hasDebug = false;
    private static final String TAG_PREFIX = "AppTag ";

    public static void log(Object obj, String message) {
        // A null object gives the bare prefix. For an AppConfig instance the tag becomes "AppTag
        // AppConfig".
        log(obj != null ? TAG_PREFIX + obj.getClass().getSimpleName() : TAG_PREFIX, message);
    }

    public static void error(Object obj, String message) {
        error(obj != null ? TAG_PREFIX + obj.getClass().getSimpleName() : TAG_PREFIX, message);
    }

    public static void error(Object obj, Exception ex) {
        error(obj != null ? TAG_PREFIX + obj.getClass().getSimpleName() : TAG_PREFIX, Log.getStackTraceString(ex));
    }

    public static void trackerScreen(Activity activity) {
        // The screen name defaults to the activity's simple class name.
        trackerScreen(activity, activity.getClass().getSimpleName());
    }

    public static void trackerScreen(Activity activity, String name) {
        FirebaseAnalytics tracker = VPNApplication.getInstance().getDefaultTracker();
        try {
            // Errors while setting the screen are caught and sent to error. The tracker is fetched
            // outside the try, so a failure to get it is not caught.
            tracker.setCurrentScreen(activity, name, null);
        } catch (Exception e) {
            error(TAG_PREFIX, Log.getStackTraceString(e));
        }
    }

    public static void trackerButton(Activity activity, String name) {
        try {
            // Example: the name "Connect" from MainActivity becomes category "MainActivity" and
            // action "BTConnect". Any exception here, including one from a null activity, is
            // swallowed silently.
            trackerButton(activity.getClass().getSimpleName(), "BT" + name);
        } catch (Exception e) {

        }
    }

    public static void trackerButton(String category, String action) {
        FirebaseAnalytics tracker = VPNApplication.getInstance().getDefaultTracker();
        try {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, category);
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, action);
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");
            // Category and action travel as ITEM_ID and ITEM_NAME of a single SELECT_CONTENT
            // event.
            tracker.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        } catch (Exception e) {
            log(TAG_PREFIX, Log.getStackTraceString(e));
        }
    }

    public static void trackerStatus(Object activity, String name) {
        try {
            // A null object raises an exception here, which is caught and passed to error.
            trackerStatus(activity.getClass().getSimpleName(), "ST" + name);
        } catch (Exception e) {
            error(TAG_PREFIX, Log.getStackTraceString(e));
        }
    }

    public static void trackerStatus(String category, String action) {
        FirebaseAnalytics tracker = VPNApplication.getInstance().getDefaultTracker();
        try {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, category);
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, action);
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "status");
            tracker.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        } catch (Exception e) {
            log(TAG_PREFIX, Log.getStackTraceString(e));
        }
    }

    public static void trackerConnect(Activity activity, String action, long duration, String label) {
        VPNApplication.getInstance().getDefaultTracker();
    }

    /**
     * Every log overload ends here, and the body is empty, so messages are dropped.
     */
    public static void log(String TAG, String message) {
    }

    public static void error(String TAG, String message) {
    }
}
