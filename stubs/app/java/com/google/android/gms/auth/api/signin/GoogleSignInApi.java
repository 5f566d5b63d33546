// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInApi
// (play-services-auth is not served here, and Google sign-in cannot run here). It answers that no
// account is signed in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

/**
 * Google sign-in calls, reached through Auth.GoogleSignInApi.
 */
public final class GoogleSignInApi {

    /**
     * The intent of the sign-in screen; nothing here answers it.
     */
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    /**
     * Succeeds at once: the callback is posted on the main looper with a success Status.
     */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<Status>() {
            @Override
            public void setResultCallback(final ResultCallback<? super Status> callback) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(Status.RESULT_SUCCESS);
                    }
                });
            }
        };
    }

    /**
     * Always an unsuccessful result: no Google account is signed in.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return new GoogleSignInResult(null,
                new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "No Google account is signed in"));
    }
}
