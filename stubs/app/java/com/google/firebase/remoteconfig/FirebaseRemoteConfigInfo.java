// Stand-in for Firebase's com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo (no
// com.google.firebase artifact is served here).
package com.google.firebase.remoteconfig;

/**
 * The state of the remote config.
 */
public interface FirebaseRemoteConfigInfo {

    FirebaseRemoteConfigSettings getConfigSettings();
}
