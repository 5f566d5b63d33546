package de.blinkt.openvpn.core;

import android.content.Context;

import com.security.supervpn.R;
import com.security.supervpn.database.LocationObject;

import de.blinkt.openvpn.VpnProfile;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the app's VPN state: the last state the engine reported, its byte counts, the log and the
 * loaded server list. Listeners may be called from any thread.
 */
public class VpnStatus {

    public enum ConnectionStatus {
        LEVEL_CONNECTED,
        LEVEL_CONNECTING_SERVER_REPLIED,
        LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
        LEVEL_NOTCONNECTED,
        LEVEL_WAITING_FOR_USER_INPUT,
        UNKNOWN_LEVEL
    }

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    public interface LogListener {
        void newLog(LogItem logItem);
    }

    private static final CopyOnWriteArrayList<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<ByteCountListener> byteCountListeners = new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<LogListener> logListeners = new CopyOnWriteArrayList<>();

    private static String lastState = "NOPROCESS";
    private static String lastStateMessage = "";
    private static int lastStateResId = R.string.state_noprocess;
    private static volatile ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;

    /**
     * The engine's running totals of bytes in and out; a new engine session counts from zero.
     */
    private static long lastByteIn = 0;
    private static long lastByteOut = 0;

    private static volatile LocationObject locationObject;

    /**
     * A new listener is told the current state at once.
     */
    public static synchronized void addStateListener(StateListener listener) {
        if (stateListeners.addIfAbsent(listener)) {
            listener.updateState(lastState, lastStateMessage, lastStateResId, lastLevel);
        }
    }

    public static void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public static void addByteCountListener(ByteCountListener listener) {
        byteCountListeners.addIfAbsent(listener);
    }

    public static void removeByteCountListener(ByteCountListener listener) {
        byteCountListeners.remove(listener);
    }

    public static void addLogListener(LogListener listener) {
        logListeners.addIfAbsent(listener);
    }

    public static void removeLogListener(LogListener listener) {
        logListeners.remove(listener);
    }

    /**
     * Records the new state and tells the state listeners. LEVEL_NOTCONNECTED ends the engine
     * session, so the byte totals start again from zero.
     */
    public static synchronized void updateStateString(String state, String msg, int resId, ConnectionStatus level) {
        lastState = state;
        lastStateMessage = msg;
        lastStateResId = resId;
        lastLevel = level;
        if (level == ConnectionStatus.LEVEL_NOTCONNECTED) {
            lastByteIn = 0;
            lastByteOut = 0;
        }
        for (StateListener listener : stateListeners) {
            listener.updateState(state, msg, resId, level);
        }
    }

    /**
     * Called by the engine with its running totals; listeners also get the bytes since the last
     * call.
     */
    public static synchronized void updateByteCount(long in, long out) {
        long diffIn = in - lastByteIn;
        long diffOut = out - lastByteOut;
        lastByteIn = in;
        lastByteOut = out;
        for (ByteCountListener listener : byteCountListeners) {
            listener.updateByteCount(in, out, diffIn, diffOut);
        }
    }

    public static void logError(int resId) {
        newLogItem(new LogItem(VPNApplication.getInstance().getString(resId)));
    }

    public static void logException(String context, Exception e) {
        newLogItem(new LogItem(context + ": " + e));
    }

    private static void newLogItem(LogItem logItem) {
        for (LogListener listener : logListeners) {
            listener.newLog(logItem);
        }
    }

    /**
     * True while connecting or connected.
     */
    public static boolean isVPNActive() {
        return lastLevel != ConnectionStatus.LEVEL_NOTCONNECTED
                && lastLevel != ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT
                && lastLevel != ConnectionStatus.UNKNOWN_LEVEL;
    }

    /**
     * Keeps the server list loaded from the backend.
     */
    public static void setLocation(LocationObject locations) {
        locationObject = locations;
    }

    public static LocationObject getLocationObject() {
        return locationObject;
    }

    /**
     * The server of the active VPN, matched by country name to the last connected profile; null
     * when no VPN is active or the server list is not loaded.
     */
    public static LocationObject.LocationDetail getCurrentVPNConnected(Context context) {
        VpnProfile profile = ProfileManager.getLastConnectedVpn();
        LocationObject locations = locationObject;
        if (profile == null || locations == null || !isVPNActive()) {
            return null;
        }
        for (LocationObject.LocationData data : locations.getData()) {
            for (LocationObject.LocationDetail detail : data.getData()) {
                if (detail.getCountryLong().equals(profile.getName())) {
                    return detail;
                }
            }
        }
        return null;
    }
}
