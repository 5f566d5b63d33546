// Stand-in for Firebase's com.google.firebase.auth.GetTokenResult (no com.google.firebase artifact
// is served here).
package com.google.firebase.auth;

/**
 * A user's ID token.
 */
public class GetTokenResult {

    private final String token;

    public GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
