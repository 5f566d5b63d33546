// Stand-in for Firebase's com.google.firebase.auth.FirebaseUser (no com.google.firebase artifact
// is served here).
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

/**
 * A signed-in Firebase user.
 */
public abstract class FirebaseUser {

    public abstract Task<GetTokenResult> getIdToken(boolean forceRefresh);

    public abstract String getEmail();

    public abstract String getDisplayName();

    public abstract Uri getPhotoUrl();
}
