/*
 * Handles Google sign-in, Firebase authentication and the server user-data request for the
 * activities that extend it. Sign-in starts an intent for result, and the returned account is
 * exchanged for a Firebase credential. A signed-in Firebase user then gets a fresh ID token, which
 * is stored in the user manager and passed to googleSignInCompleted; a null user takes the logout
 * path instead. requestUserData posts to the user-data link with this activity as listener. The
 * response sets the update-alert fields, marks the data valid or invalid, and ends in
 * onFetchUserDataCompleted or onFetchUserDataFailed.
 */
package com.security.supervpn.core;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.security.supervpn.database.user.UserDetail;
import com.security.supervpn.database.user.UserObject;
import com.security.supervpn.request.Links;
import com.security.supervpn.request.RequestLink;
import com.security.supervpn.request.RequestListener;
import com.security.supervpn.request.RequestStringPost;
import com.security.supervpn.user.UserManager;
import com.security.supervpn.util.Constants;

import de.blinkt.openvpn.core.VPNApplication;

public abstract class BaseActivity extends AppCompatActivity
        implements GoogleApiClient.OnConnectionFailedListener, OnUserConnectionListener, RequestListener {

    /**
     * Request code that lets onActivityResult tell the Google sign-in result apart from other
     * activity results.
     */
    private static final int RC_SIGN_IN = 6591;
    private static final String TAG = "BaseActivity";

    /**
     * Stays 0 when the package lookup in onCreate fails.
     */
    private int appVersionCode;

    private FirebaseAuth mAuth;
    private GoogleApiClient mGoogleApiClient;

    /**
     * Taken from the application object in onCreate; all login state and data validity that this
     * class sets goes through it.
     */
    protected UserManager userManager;
    /**
     * True while a Google or Firebase sign-in is running, and signInGoogle returns early while it
     * is set. It is cleared on token success or failure, on a completed login and on logout.
     */
    protected boolean isUserAuthenticating = false;
    /**
     * True from requestStart until requestSuccess or requestFail.
     */
    protected boolean isFetchingUserData = false;

    /**
     * Filled from each parsed user-data response by checkUpdateApp. stateEmergencyUpdateApp holds
     * the response error code, and the alert flag is set only when that code equals one of the two
     * update constants.
     */
    protected boolean hasAlertUpdateApp = false;
    protected int stateEmergencyUpdateApp = 0;
    protected String messageUpdateApp = null;
    protected String urlUpdateApp = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Asks for an ID token for the web client id, which firebaseAuthWithGoogle turns into a
        // Firebase credential, and for the account email.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(com.security.supervpn.R.string.default_web_client_id))
                .requestEmail()
                .build();
        // enableAutoManage ties connect and disconnect to this activity's lifecycle and sends
        // unresolved connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        mAuth = FirebaseAuth.getInstance();

        userManager = VPNApplication.getInstance().getUserManager();

        try {
            appVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the Google account picker; the result arrives in onActivityResult under RC_SIGN_IN. A
     * second call while a sign-in is running does nothing.
     */
    public void signInGoogle() {
        if (isUserAuthenticating) {
            return;
        }
        AppTracker.log(this, " App Login! ");
        isUserAuthenticating = true;
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public void signOutGoogle() {
        // When the client is not connected, nothing is signed out and no logout callback runs.
        if (mGoogleApiClient.isConnected()) {
            mAuth.signOut();
            // The Google sign-out callback clears the stored credentials and calls handleUserInfo
            // with a null user, which ends in actionLogoutSuccess.
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            userManager.setAuthenticatedData(null, null);
                            handleUserInfo(null, "Google sign-out success!");
                        }
                    });
            try {
                FirebaseAuth.getInstance().signOut();

            } catch (Exception e) {
                AppTracker.error(TAG, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * The responses come back to requestStart, requestSuccess and requestFail on this activity,
     * and none of them checks the tag. Purchase data is sent only when given. A null token is sent
     * as an empty login key, and the promo code is sent only when it is non-empty.
     */
    protected void requestUserData(@Nullable String token, @Nullable String jsonData, @Nullable String promoCode) {
        AppTracker.log(TAG, "start fetching User Data");
        RequestLink link = new RequestLink(Links.getLinkUserData());
        link.put("notifykeys", FirebaseInstanceId.getInstance().getToken());
        if (jsonData != null) {
            link.put("jsonpurchasedata", jsonData);
        }
        link.put("loginkeys", token == null ? "" : token);
        if (promoCode != null && !promoCode.isEmpty()) {
            link.put("promocode", promoCode);
        }
        RequestStringPost.newRequest(link.buildEncrypt(), false, "fetch_user_data", this)
                .timeout(Constants.USER_REQUEST_TIMEOUT)
                .request();
    }

    @Override
    public void requestStart(String tag) {
        isFetchingUserData = true;
        // The data counts as invalid for the whole time the request is in flight.
        userManager.setUserDataValid(false);
    }

    @Override
    public void requestSuccess(String tag, String response) {
        isFetchingUserData = false;
        AppTracker.log(this, "User Data Login Success :\n" + response);
        UserObject obj = null;
        try {
            obj = new Gson().fromJson(response, UserObject.class);
        } catch (JsonSyntaxException e) {
            AppTracker.error(this, e);
        }
        // An empty body or one that is not JSON fails like unreadable user data.
        if (obj == null) {
            failUserData("Client : user data error");
            return;
        }
        // The update fields are refreshed before the switch, so they reflect every parsed
        // response, failures included.
        checkUpdateApp(obj);
        // Codes 0 and 2 count as success and codes 1 and 3 as failure. Any other code updates only
        // the update fields and calls neither callback.
        switch (obj.getError()) {
            case 0:
            case 2:
                passUserData(obj);
                break;
            case 1:
            case 3:
                failUserData(obj.getMessage());
                break;
        }
    }

    private void failUserData(String message) {
        // Marked invalid before the listener is notified, so the listener sees the invalid state.
        userManager.setUserDataValid(false);
        onFetchUserDataFailed(message);
    }

    private void passUserData(UserObject obj) {
        try {
            // Set valid before unpacking so the completion callbacks see valid data; the catch
            // resets it.
            userManager.setUserDataValid(true);
            // Expects the detail at data[0].data[0]. An empty list or null throws and
            // is reported as a client-side failure.
            actionLoginAndFetchDataSuccess(obj.getData().get(0).getData().get(0));
        } catch (Exception e) {
            AppTracker.error(this, e);
            userManager.setUserDataValid(false);
            onFetchUserDataFailed("Client : user data error");
        }
    }

    private void checkUpdateApp(UserObject obj) {
        stateEmergencyUpdateApp = obj.getError();
        hasAlertUpdateApp = (stateEmergencyUpdateApp == Constants.NEED_UPDATE_APP_SHOULD || stateEmergencyUpdateApp == Constants.NEED_UPDATE_APP_MUST);
        urlUpdateApp = obj.getUrlUpdate();
        messageUpdateApp = obj.getMessage();
    }

    @Override
    public void requestFail(String tag, VolleyError error) {
        isFetchingUserData = false;
        userManager.setUserDataValid(false);
        // The network error is reported to Firebase Crash before the listener is told about the
        // failure.
        FirebaseCrash.report(error);
        onFetchUserDataFailed("Server : internet connection error");
    }

    /**
     * Shared end point for every auth outcome. A user means signed in and leads to a token
     * request; null means signed out or failed and leads to actionLogoutSuccess. The info text is
     * only logged.
     */
    private void handleUserInfo(@Nullable FirebaseUser user, String info) {
        AppTracker.log(TAG, info == null ? "NULL " : info);

        if (user != null) {
            // Passing true forces a token refresh instead of reusing a cached token, so
            // googleSignInCompleted gets a current one.
            user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                @Override
                public void onComplete(@NonNull Task<GetTokenResult> task) {
                    if (task.isSuccessful()) {
                        String idToken = task.getResult().getToken();
                        isUserAuthenticating = false;
                        // Stored before googleSignInCompleted, so that callback can read the user
                        // and token from the user manager.
                        userManager.setAuthenticatedData(user, idToken);
                        googleSignInCompleted(idToken);
                    } else {
                        onAuthenticationFail("Error get ID Token");
                        // Without a token the session is dropped; when connected, this ends in the
                        // logout callbacks. Sign-in may be tried again either way.
                        isUserAuthenticating = false;
                        signOutGoogle();
                    }
                }
            });
        } else {
            actionLogoutSuccess();
        }

    }

    /**
     * Runs after a valid response: it hands the detail to the user manager first and then notifies
     * the listener.
     */
    private void actionLoginAndFetchDataSuccess(final UserDetail user) {
        AppTracker.log(TAG, "login success!");
        isUserAuthenticating = false;
        userManager.onFetchDataCompleted(user);
        onFetchUserDataCompleted();
    }

    /**
     * End of every null-user path: it clears the stored user and then notifies the listener.
     */
    private void actionLogoutSuccess() {
        AppTracker.log(TAG, "logout success!");
        isUserAuthenticating = false;
        userManager.onClearAuthenicationUser();
        onUserDataCleared();
    }

    /**
     * Restores an existing Firebase session. With a signed-in user the token is refreshed as it is
     * at sign-in; without one, the logout path runs and clears the authenticating flag that was
     * set just before.
     */
    public void onStartUser() {
        FirebaseUser user = mAuth.getCurrentUser();
        isUserAuthenticating = true;
        handleUserInfo(user, "onStart");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        AppTracker.log(TAG, "onConnectionFailed");
        onAuthenticationFail("on Connection Google Sign-In Failed");
        signOutGoogle();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null && result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                firebaseAuthWithGoogle(account);
            } else {
                onAuthenticationFail("Google : Sign-In failed");
                String info = result != null ? "Google : Sign-In failed (" + result.getStatus().getStatusMessage() + ")" : "Google : Sign-In failed ";
                handleUserInfo(null, info);
            }
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        AppTracker.log(TAG, "firebaseAuthWithGoogle:" + account.getId());

        // The Google ID token becomes a Firebase credential; no access token is passed.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = mAuth.getCurrentUser();
                            handleUserInfo(user, "signInWithCredential:success");
                        } else {
                            onAuthenticationFail("Google : firebase auth failed");
                            handleUserInfo(null, "signInWithCredential:failure\n" + task.getException());
                        }
                    }
                });
    }
}
