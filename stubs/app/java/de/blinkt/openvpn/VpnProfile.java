/*
 * Stand-in for the OpenVPN engine of package de.blinkt.openvpn (its native process and tun device
 * cannot run here). It carries no traffic.
 */
package de.blinkt.openvpn;

import android.content.Context;
import android.text.TextUtils;

import com.security.supervpn.R;

import java.io.Serializable;
import java.util.UUID;

/**
 * One VPN profile as read by ConfigParser and stored by ProfileManager.
 */
public class VpnProfile implements Serializable {
    private static final long serialVersionUID = 1L;

    public String mName;
    public String mUsername;
    public String mPassword;
    /**
     * Passwords entered for this connection only; never stored.
     */
    public transient String mTransientPW;
    public transient String mTransientPCKS12PW;

    /**
     * The remote host, or null when the config named none.
     */
    public String mServerName;
    public String mServerPort = "1194";
    /**
     * "udp" or "tcp".
     */
    public String mProto = "udp";
    /**
     * The config asked for auth-user-pass, so a username and password are needed.
     */
    public boolean mUseAuthUserPass;

    private UUID mUuid;

    public VpnProfile(String name) {
        mName = name;
        mUuid = UUID.randomUUID();
    }

    public String getName() {
        return mName;
    }

    public String getUUIDString() {
        return mUuid.toString();
    }

    /**
     * R.string.password when a username or password is still missing, else 0. With
     * ignoreTransient the passwords entered for this connection only do not count.
     */
    public int needUserPWInput(boolean ignoreTransient) {
        if (!mUseAuthUserPass) {
            return 0;
        }
        boolean hasPassword = !TextUtils.isEmpty(mPassword)
                || (!ignoreTransient && !TextUtils.isEmpty(mTransientPW));
        if (TextUtils.isEmpty(mUsername) || !hasPassword) {
            return R.string.password;
        }
        return 0;
    }

    /**
     * R.string.no_error_found when the profile can be started, else the message to show.
     */
    public int checkProfile(Context context) {
        if (mServerName == null) {
            return R.string.no_remote_defined;
        }
        return R.string.no_error_found;
    }
}
