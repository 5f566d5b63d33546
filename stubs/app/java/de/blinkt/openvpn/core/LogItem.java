/*
 * Stand-in for the OpenVPN engine of package de.blinkt.openvpn (its native process and tun device
 * cannot run here).
 */
package de.blinkt.openvpn.core;

import android.content.Context;

/**
 * One log entry: a plain message or a string resource with its format arguments.
 */
public class LogItem {
    private String mMessage;
    private int mResId;
    private Object[] mArgs;

    public LogItem(String message) {
        mMessage = message;
    }

    public LogItem(int resId, Object... args) {
        mResId = resId;
        mArgs = args;
    }

    public String getString(Context context) {
        if (mMessage != null) {
            return mMessage;
        }
        return context.getString(mResId, mArgs);
    }
}
