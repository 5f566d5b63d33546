// Stand-in for Firebase's com.google.firebase.auth.GoogleAuthProvider (no com.google.firebase
// artifact is served here).
package com.google.firebase.auth;

/**
 * Makes credentials from a Google sign-in.
 */
public final class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential();
    }
}
