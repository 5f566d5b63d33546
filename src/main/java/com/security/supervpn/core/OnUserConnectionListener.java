/*
 * Callbacks reporting Google sign-in, authentication failure, and fetching or clearing user data.
 */
package com.security.supervpn.core;

public interface OnUserConnectionListener {
    void googleSignInCompleted(String idToken);
    void onAuthenticationFail(String msg);
    void onFetchUserDataCompleted();
    void onUserDataCleared();
    void onFetchUserDataFailed(String msg);
}
