// Stand-in for Firebase's com.google.firebase.auth.FirebaseAuth (no com.google.firebase artifact
// is served here, and Google sign-in cannot run here). Nobody is ever signed in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

/**
 * Firebase sign-in state; always signed out.
 */
public final class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Always null: nobody is signed in. */
    public FirebaseUser getCurrentUser() {
        return null;
    }

    public void signOut() {
    }

    /**
     * A failed task: Google sign-in is not available here.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return Tasks.forException(new FirebaseException("Google sign-in is not available"));
    }
}
