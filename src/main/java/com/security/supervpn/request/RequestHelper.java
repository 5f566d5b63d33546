/*
 * URL-encodes a string as UTF-8 for query use; if encoding throws, it returns null and reports the
 * stack trace through AppTracker.
 */
package com.security.supervpn.request;

import android.util.Log;

import com.security.supervpn.core.AppTracker;

import java.net.URLEncoder;

public class RequestHelper {
    public static String parse(String s) {
        try {
            s = URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            AppTracker.error("Parse URI", Log.getStackTraceString(e));
            s = null;
        }
        return s;
    }
}
