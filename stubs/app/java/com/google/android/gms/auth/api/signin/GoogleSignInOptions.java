// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInOptions
// (play-services-auth is not served here). The stand-in sign-in reads no option.
package com.google.android.gms.auth.api.signin;

/**
 * What a Google sign-in asks for, built with {@link Builder}.
 */
public final class GoogleSignInOptions {

    /** The basic profile sign-in. */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    /**
     * Builds {@link GoogleSignInOptions}.
     */
    public static final class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
