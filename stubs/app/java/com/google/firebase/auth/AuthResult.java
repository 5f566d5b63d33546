// Stand-in for Firebase's com.google.firebase.auth.AuthResult (no com.google.firebase artifact is
// served here).
package com.google.firebase.auth;

/**
 * The result of a Firebase sign-in.
 */
public interface AuthResult {
}
