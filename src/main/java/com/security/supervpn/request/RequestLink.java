/*
 * Collects query parameters for a request, starting with device identifiers. It renders them
 * either as a plain query string appended to a root, or, through buildEncrypt, as one encrypted
 * data parameter. RequestStringGet calls build to form GET URLs. RequestStringPost calls
 * buildEncrypt and sends the resulting map as a form body.
 */
package com.security.supervpn.request;

import android.content.Context;

import com.security.supervpn.core.AppTracker;
import com.security.supervpn.crypto.AESCrypt;

import de.blinkt.openvpn.core.VPNApplication;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class RequestLink {
    private String root;
    private HashMap<String, String> params;
    private boolean isEncrypted = false;

    public RequestLink(String root) {
        this.root = root;
        params = new HashMap<>();
        // Every instance starts with these four entries, so buildParams never sees an empty map on
        // the paths shown. A later put with the same key replaces the seeded value.
        params.put("uuid", VPNApplication.getUUID());
        params.put("packageName", VPNApplication.getAppPackageName());
        params.put("devicedetail", VPNApplication.getDeviceDetail());
        params.put("appversion", String.valueOf(VPNApplication.getAppVersionCode()));
    }

    public String getRoot() {
        return root;
    }

    public RequestLink put(String key, String value) {
        params.put(key, value);
        return this;
    }

    public String getParams(String key) {
        return params.get(key);
    }


    public String build() {

        if (root == null)
            throw new NullPointerException("Root link cannot be Null");

        String result = root + buildParams();

        return result;
    }

    /**
     * Runs at most once: the flag makes repeat calls return the existing encrypted state. The
     * current params are joined as in build, encrypted, and replaced by just data and packageName.
     * Entries put afterwards are sent unencrypted next to them.
     */
    public RequestLink buildEncrypt() {
        if (isEncrypted)
            return this;

        if (root == null)
            throw new NullPointerException("Root link cannot be Null");

        Context context = VPNApplication.getInstance().getApplicationContext();

        addsource(context);

        String stringParams = buildParams();

        AppTracker.log(this, "Params before encrypt : " + stringParams);
        params.clear();
        String values = AESCrypt.encrypt(context, stringParams);

        params.put("data", values);
        params.put("packageName", VPNApplication.getAppPackageName());

        isEncrypted = true;

        return this;
    }

    private String buildParams() {
        // An empty map would make substring(1) on "" throw. Order follows HashMap iteration, so
        // {uuid=u, appversion=7} may give "uuid=u&appversion=7". Values are appended exactly as
        // stored.
        String result = "";

        for (Map.Entry<String, String> entry : params.entrySet()) {
            result += "&" + entry.getKey() + "=" + entry.getValue();
        }

        // drop the leading '&'
        return result.substring(1);
    }

    private void addsource(Context context) {
    }

    public static String parse(String s) {
        try {
            s = URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            s = null;
        }
        return s;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
