// Stand-in for Firebase's com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings (no
// com.google.firebase artifact is served here).
package com.google.firebase.remoteconfig;

/**
 * Remote config settings, built with {@link Builder}.
 */
public final class FirebaseRemoteConfigSettings {

    private final boolean developerModeEnabled;

    private FirebaseRemoteConfigSettings(boolean developerModeEnabled) {
        this.developerModeEnabled = developerModeEnabled;
    }

    public boolean isDeveloperModeEnabled() {
        return developerModeEnabled;
    }

    /**
     * Builds {@link FirebaseRemoteConfigSettings}; developer mode is off unless set.
     */
    public static class Builder {

        private boolean developerModeEnabled;

        public Builder setDeveloperModeEnabled(boolean enabled) {
            this.developerModeEnabled = enabled;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(developerModeEnabled);
        }
    }
}
