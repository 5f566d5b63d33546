// Stand-in for Google Play services' com.google.android.gms.common.api.Api (play-services-base is
// not served here).
package com.google.android.gms.common.api;

/**
 * Names a Google API that a GoogleApiClient can use, with options of type O.
 */
public final class Api<O> {
}
