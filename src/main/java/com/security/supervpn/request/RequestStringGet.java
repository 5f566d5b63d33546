/*
 * Runs a GET whose response must be a JSON object. The response can be served from the Volley
 * cache, and a progress dialog can be shown while it runs. A caller creates the request with
 * newRequest, chains timeout and progressDialog, then calls request. Results come back through the
 * RequestListener, whose tag argument is the URL itself rather than the stored tag. The fields set
 * by progressDialog are read only when the network path runs.
 */
package com.security.supervpn.request;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.security.supervpn.core.AppTracker;

import de.blinkt.openvpn.core.VPNApplication;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class RequestStringGet {
    private Context context;
    private String tag;
    private String link;
    private RequestListener adapter;
    private boolean requestCache;
    /**
     * Milliseconds; a value of zero or less keeps Volley's default retry policy.
     */
    private int timeout = -1;
    private boolean isShowProgressDialog = false;
    private boolean isCancelable = false;
    private String message;

    private ProgressDialog progressDialog;

    /**
     * Builds the plain query string now, so later changes to the RequestLink do not affect this
     * request.
     */
    public static final RequestStringGet newRequest(RequestLink requestLink
            , boolean requestCache, String tag, RequestListener adapter) {
        return newRequest(requestLink.build(), requestCache, tag, adapter);
    }

    public static final RequestStringGet newRequest(String url
            , boolean requestCache, String tag, RequestListener adapter) {
        RequestStringGet request = new RequestStringGet();
        request.setLink(url);
        request.setRequestCache(requestCache);
        request.setTag(tag);
        request.setAdapter(adapter);

        return request;
    }

    public RequestStringGet timeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public RequestStringGet progressDialog(Context context, String message, boolean isCancelable) {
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
     * The cache is looked up by the full URL. A hit is reported at once through requestSuccess,
     * with no requestStart call and no dialog. A miss falls through to the network.
     */
    protected void requestInCache() {
        Cache.Entry cacheEntry = VPNApplication.getInstance().getRequestQueue().getCache().get(link);

        if (cacheEntry != null) {
            try {
                String data = new String(cacheEntry.data, "UTF-8");
                adapter.requestSuccess(link, data);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            requestNotInCache();
        }
    }

    protected void requestNotInCache() {
        AppTracker.log(this, "Link request : " + this.link);
        RequestQueue requestQueue = VPNApplication.getInstance().getRequestQueue();

        // The dialog is created only when progressDialog supplied a context; otherwise the request
        // runs without one.
        if (isShowProgressDialog && context != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(isCancelable);
            progressDialog.setMessage(message);
        }

        // JsonObjectRequest parses the body as a JSON object, so a non-object response reaches the
        // error listener. On success, the listener gets the re-serialized object, not the raw
        // text.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, link, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // An exception thrown by the listener's requestSuccess is caught here and only
                // printed.
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    adapter.requestSuccess(link, jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                adapter.requestFail(link, volleyError);
            }
        });

        if (this.timeout > 0) {
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(timeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }

        // This request never stores its response, so requestInCache finds only entries written
        // under the same URL by other requests.
        jsonObjectRequest.setShouldCache(false);

        // requestStart and the dialog follow the enqueue. Volley delivers responses later on the
        // main thread, so a call from that thread reports start before success or failure.
        requestQueue.add(jsonObjectRequest);
        adapter.requestStart(link);
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    public RequestListener getAdapter() {
        return adapter;
    }

    /**
     * The adapter is called without null checks, so it must be set before request().
     */
    public void setAdapter(RequestListener adapter) {
        this.adapter = adapter;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isRequestCache() {
        return requestCache;
    }

    public void setRequestCache(boolean requestCache) {
        this.requestCache = requestCache;
    }
}
