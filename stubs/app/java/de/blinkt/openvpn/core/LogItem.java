/*
 * Stand-in for the OpenVPN engine of package de.blinkt.openvpn (its native process and tun device
 * cannot run here).
 */
package de.blinkt.openvpn.core;

/**
 * One log entry of the engine: its message.
 */
public class LogItem {
    private final String mMessage;

    public LogItem(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
