/*
 * Sends an encrypted form POST built from a RequestLink; the response can come from the Volley
 * cache, and a progress dialog can be shown. newRequest stores the RequestLink unbuilt. Later,
 * request or refreshRequest encrypts it and posts its map to the link's root. Unlike
 * RequestStringGet, this class keys the cache by tag and null-checks every listener call. The
 * listener receives the tag and the raw response string.
 */
package com.security.supervpn.request;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.security.supervpn.core.AppTracker;

import de.blinkt.openvpn.core.VPNApplication;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestStringPost {
    private Context context;
    private String tag;
    private ProgressDialog progressDialog;
    private RequestListener requestListener;
    private boolean requestCache;
    private RequestLink requestLink;
    private int timeout = -1;
    private boolean isShowProgressDialog = false;
    private boolean isCancelable = false;
    private String message;

    public static final RequestStringPost newRequest(RequestLink requestLink, boolean requestCache, String tag, RequestListener adapter) {
        RequestStringPost request = new RequestStringPost();
        request.setRequestLink(requestLink);
        request.setRequestCache(requestCache);
        request.setTag(tag);
        request.setRequestListener(adapter);

        return request;
    }


    /**
     * Sets the timeout of the http connection
     *
     * @param timeout time out in MILLISECOND
     */
    public RequestStringPost timeout(int timeout) {
        this.timeout = timeout;

        return this;
    }

    public RequestStringPost progressDialog(Context context, String message, boolean isCancelable) {
        this.context = context;
        this.isShowProgressDialog = true;
        this.isCancelable = isCancelable;
        this.message = message;

        return this;
    }

    public void request() {
        if (requestCache) {
            requestInCache();
        } else {
            requestNotInCache();
        }
    }

    /**
     * Always goes to the network, skipping any cached entry for the tag.
     */
    public void refreshRequest() {
        requestNotInCache();
    }

    /**
     * A cache hit is decoded as UTF-8 and reported at once, with no requestStart call and no
     * dialog. A miss falls back to the network path.
     */
    protected void requestInCache() {
        Cache cache = VPNApplication.getInstance().getRequestQueue().getCache();

        Cache.Entry cacheEntry = cache.get(tag);

        cache.get(tag);

        if (cacheEntry != null) {
            try {
                String data = new String(cacheEntry.data, "UTF-8");
                if (requestListener != null)
                    requestListener.requestSuccess(tag, data);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            requestNotInCache();
        }
    }

    protected void requestNotInCache() {
        RequestQueue requestQueue = VPNApplication.getInstance().getRequestQueue();

        // Relies on progressDialog having supplied a context along with the flag, since that
        // method sets both together.
        if (isShowProgressDialog) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancelable);
            progressDialog.setMessage(message);
        }

        // Encrypts only once per RequestLink, so repeated calls through refreshRequest post the
        // same data value. Afterwards the map holds data and packageName plus anything put later.
        requestLink.buildEncrypt();
        // This JSON form is built only for the log line; the body comes from getParams below.
        JSONObject jsonObject = new JSONObject(requestLink.getParams());
        AppTracker.log(this, "Link :" + requestLink.getRoot() + "\nParams : " + jsonObject.toString());

        StringRequest stringRequest = new StringRequest(Request.Method.POST, requestLink.getRoot(), new Response.Listener<String>() {
            @Override
            public void onResponse(String data) {
                if (progressDialog != null) progressDialog.dismiss();
                if (requestListener != null) {
                    requestListener.requestSuccess(tag, data);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (requestListener != null) {
                    requestListener.requestFail(tag, volleyError);
                }
            }
        }
        ) {

            // Volley encodes this map as the form body, so the server receives the data and
            // packageName fields.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return requestLink.getParams();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // This Content-Type matches the URL-encoded form body that Volley builds from
                // getParams.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // The timeout applies only when positive; otherwise Volley's default retry policy stays.
        if (this.timeout > 0) {
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }

        // Responses are never written to the cache, so requestInCache finds only entries stored
        // under this tag by other code.
        stringRequest.setShouldCache(false);

        requestQueue.add(stringRequest);
        // requestStart follows the enqueue. Because Volley delivers on the main thread, a call
        // from that thread reports start before success or failure.
        if (requestListener != null)
            requestListener.requestStart(tag);
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    public RequestListener getRequestListener() {
        return requestListener;
    }

    public void setRequestListener(RequestListener requestListener) {
        this.requestListener = requestListener;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isRequestCache() {
        return requestCache;
    }

    public void setRequestCache(boolean requestCache) {
        this.requestCache = requestCache;
    }

    public void setRequestLink(RequestLink requestLink) {
        this.requestLink = requestLink;
    }

    public RequestLink getRequestLink() {
        return requestLink;
    }
}
