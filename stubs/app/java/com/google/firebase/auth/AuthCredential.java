// Stand-in for Firebase's com.google.firebase.auth.AuthCredential (no com.google.firebase artifact
// is served here).
package com.google.firebase.auth;

/**
 * Proof of identity from a sign-in provider, made by GoogleAuthProvider.
 */
public class AuthCredential {

    AuthCredential() {
    }
}
