/*
 * Stand-in for the OpenVPN engine of package de.blinkt.openvpn (its native process and tun device
 * cannot run here).
 */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.SharedPreferences;

import de.blinkt.openvpn.VpnProfile;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The stored VPN profiles: each one is a serialized file in the app's files folder, and the set
 * of their UUIDs is kept in preferences. Also remembers the profile the engine connected last.
 */
public class ProfileManager {
    private static final String PREFS_NAME = "VPNList";
    private static final String PREFS_KEY_LIST = "vpnlist";
    private static final String PROFILE_FILE_SUFFIX = ".vp";

    private static ProfileManager instance;
    private static volatile VpnProfile mLastConnectedVpn;

    private final HashMap<String, VpnProfile> profiles = new HashMap<>();

    /**
     * The one instance; the stored profiles are loaded on first use.
     */
    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager();
            instance.loadVPNList(context);
        }
        return instance;
    }

    /**
     * Reads every listed profile; one that cannot be read is logged and skipped.
     */
    private void loadVPNList(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Set<String> uuids = preferences.getStringSet(PREFS_KEY_LIST, new HashSet<String>());
        for (String uuid : uuids) {
            try {
                ObjectInputStream in = new ObjectInputStream(context.openFileInput(uuid + PROFILE_FILE_SUFFIX));
                try {
                    VpnProfile profile = (VpnProfile) in.readObject();
                    profiles.put(profile.getUUIDString(), profile);
                } finally {
                    in.close();
                }
            } catch (IOException | ClassNotFoundException e) {
                VpnStatus.logException("Loading VPN profile", e);
            }
        }
    }

    public VpnProfile getProfileByName(String name) {
        for (VpnProfile profile : profiles.values()) {
            if (profile.getName().equals(name)) {
                return profile;
            }
        }
        return null;
    }

    public void addProfile(VpnProfile profile) {
        profiles.put(profile.getUUIDString(), profile);
    }

    /**
     * Forgets the profile and deletes its file.
     */
    public void removeProfile(Context context, VpnProfile profile) {
        profiles.remove(profile.getUUIDString());
        saveProfileList(context);
        context.deleteFile(profile.getUUIDString() + PROFILE_FILE_SUFFIX);
    }

    /**
     * Writes the profile to its file; a failure is thrown as a RuntimeException.
     */
    public void saveProfile(Context context, VpnProfile profile) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(
                    context.openFileOutput(profile.getUUIDString() + PROFILE_FILE_SUFFIX, Context.MODE_PRIVATE));
            try {
                out.writeObject(profile);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            VpnStatus.logException("Saving VPN profile", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Stores the set of profile UUIDs.
     */
    public void saveProfileList(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putStringSet(PREFS_KEY_LIST, new HashSet<>(profiles.keySet())).apply();
    }

    public static VpnProfile get(Context context, String uuid) {
        return getInstance(context).profiles.get(uuid);
    }

    /**
     * The profile the engine connected last; null when none or after it was marked disconnected.
     */
    public static VpnProfile getLastConnectedVpn() {
        return mLastConnectedVpn;
    }

    /**
     * Called by the engine when it starts a profile.
     */
    public static void setConnectedVpnProfile(Context context, VpnProfile profile) {
        mLastConnectedVpn = profile;
    }

    public static void setConntectedVpnProfileDisconnected(Context context) {
        mLastConnectedVpn = null;
    }
}
