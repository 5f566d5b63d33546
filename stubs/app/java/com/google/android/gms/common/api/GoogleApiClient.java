// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient
// (play-services-base is not served here). There is no Google account service here, so the client
// never connects.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

/**
 * The connection to Google Play services; never connected here.
 */
public final class GoogleApiClient {

    private GoogleApiClient() {
    }

    public boolean isConnected() {
        return false;
    }

    /**
     * Receives a failed connection attempt.
     */
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult connectionResult);
    }

    /**
     * Builds a {@link GoogleApiClient}.
     */
    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
