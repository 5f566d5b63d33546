// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInAccount
// (play-services-auth is not served here).
package com.google.android.gms.auth.api.signin;

/**
 * A signed-in Google account.
 */
public abstract class GoogleSignInAccount {

    public abstract String getId();

    public abstract String getIdToken();
}
