// Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult
// (play-services-base is not served here).
package com.google.android.gms.common.api;

/**
 * The result of a Google API call, handed to a callback when it is ready.
 */
public abstract class PendingResult<R extends Result> {

    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
