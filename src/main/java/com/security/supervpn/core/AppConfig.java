/*
 * Wraps Firebase Remote Config. The constructor installs the bundled XML defaults and also parses
 * the same XML itself to keep a local copy of the API domain. fetchConfig requests fresh values;
 * success and failure alike set isFetchedConfig and call every registered listener, but fetched
 * values are activated only on success. Listeners live in a map keyed by the caller's tag, so
 * registering again under the same tag replaces the earlier listener, and a listener registered
 * after a fetch has finished is called at once. getDomain and getRequestTimeout read the active
 * remote values, while getLocalDomain returns the bundled default.
 */
package com.security.supervpn.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.security.supervpn.R;
import com.security.supervpn.util.Constants;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppConfig {
    private final static String TAG = "AppConfig";
    public FirebaseRemoteConfig mFirebaseRemoteConfig;
    private String localDomain;
    private boolean isFetchedConfig = false;
    /**
     * Keyed by the caller's tag. Because it is a HashMap, listeners are notified in no fixed
     * order.
     */
    private Map<String, OnCompletedListener> listOnCompletedListener;

    public AppConfig(@NonNull Context context) {
        listOnCompletedListener = new HashMap<>();
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        // Parsed straight from the resource, so the bundled domain is available before any fetch.
        // It is null if the XML has no domain_api entry.
        this.localDomain = getMapConfigs(context).get(Name.DOMAIN_API);
    }

    public String getLocalDomain() {
        // A null domain is turned into an empty string, so callers always get a non-null value.
        if (this.localDomain == null) {
            return "";
        } else {
            return this.localDomain;
        }
    }

    // Reads the key/value entries of the bundled remote config defaults
    private HashMap<String, String> getMapConfigs(Context context) {
        HashMap<String, String> mapConfig = new HashMap<>();
        XmlResourceParser xmlPullParser = context.getResources().getXml(R.xml.remote_config_defaults);
        int eventType;
        String text;
        // A flat state machine: each TEXT event is kept in lastText, a closing key or value tag
        // copies it into lastKey or lastValue, and a closing entry tag stores the pair. For
        // example, an entry with key "k" and value "v" results in put("k", "v").
        String lastKey = "";
        String lastValue = "";
        String lastText = "";
        try {
            eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName returns the tag name here. For TEXT events it is overwritten with the
                // text, and only END_TAG compares it against tag names.
                text = xmlPullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        text = xmlPullParser.getText();
                        lastText = text;
                        break;
                    case XmlPullParser.END_TAG:
                        if (text.equalsIgnoreCase("entry")) {
                            // lastKey and lastValue are not reset between entries, so an entry
                            // without its own value tag reuses the previous entry's value.
                            mapConfig.put(lastKey, lastValue);
                        } else if (text.equalsIgnoreCase("key")) {
                            lastKey = lastText;
                        } else if (text.equalsIgnoreCase("value")) {
                            lastValue = lastText;
                        }
                        break;
                    default:
                        break;
                }
                eventType = xmlPullParser.next();
            }

        } catch (XmlPullParserException e) {
            // On a parse or I/O error, the entries read so far are still returned, and the finally
            // block closes the parser in every case.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            xmlPullParser.close();
        }
        return mapConfig;
    }

    public void registerOnCompletedListener(String TAG, OnCompletedListener onCompletedListener) {
        listOnCompletedListener.put(TAG, onCompletedListener);
        // A late registrant is called at once, so it still sees a fetch that has already finished.
        // It stays in the map and is called again when the next fetch completes.
        if (isFetchedConfig()) {
            onCompletedListener.onCompleted();
        }
    }

    public void unregisterOnCompletedListener(String TAG) {
        listOnCompletedListener.remove(TAG);
    }

    public void fetchConfig(Activity activity) {
        mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled();
        // Cleared before fetching, so listeners that register while the fetch is in flight wait
        // for its callback instead of firing straight away.
        isFetchedConfig = false;
        // REMOTE_CONFIG_TIMEOUT is the cache expiration in seconds (10 minutes). Within that
        // window, cached values answer the fetch. The callback is scoped to the activity and is
        // dropped if the activity stops first.
        mFirebaseRemoteConfig.fetch(Constants.REMOTE_CONFIG_TIMEOUT).addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    AppTracker.log(TAG, "load App Config success : " + mFirebaseRemoteConfig.getLong("test_api"));
                    isFetchedConfig = true;
                    // activateFetched makes the fetched values visible to getString and getLong.
                    // It runs only on success.
                    mFirebaseRemoteConfig.activateFetched();
                    for (OnCompletedListener onCompletedListener : listOnCompletedListener.values()) {
                        onCompletedListener.onCompleted();
                    }
                } else {
                    AppTracker.log(TAG, "load App Config failed!!!!!!!!!!");
                    // A failed fetch still counts as done and notifies listeners, so waiting
                    // callers carry on with the default or previously activated values.
                    isFetchedConfig = true;
                    for (OnCompletedListener onCompletedListener : listOnCompletedListener.values()) {
                        onCompletedListener.onCompleted();
                    }
                }
            }
        });
    }

    public boolean isFetchedConfig() {
        return isFetchedConfig;
    }

    public String getDomain() {
        return mFirebaseRemoteConfig.getString(Name.DOMAIN_API);
    }

    public int getRequestTimeout() {
        // The cast narrows long to int, so a remote value outside the int range wraps around.
        return (int) mFirebaseRemoteConfig.getLong(Name.REQUEST_TIMEOUT);
    }

    public interface OnCompletedListener {
        void onCompleted();
    }

    /**
     * Keys shared by the bundled XML defaults and the remote values.
     */
    public static class Name {
        public static final String DOMAIN_API = "domain_api";
        public static final String REQUEST_TIMEOUT = "request_timeout";
    }
}
