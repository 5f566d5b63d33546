/*
 * Callbacks for a request's start, its response text, and its Volley error.
 */
package com.security.supervpn.request;

import com.android.volley.VolleyError;

public interface RequestListener {
    void requestStart(String tag);
    void requestSuccess(String tag, String data);
    void requestFail(String tag, VolleyError volleyError);
}
