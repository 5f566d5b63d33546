package com.security.supervpn.database.referer;

/**
 * One invited friend: email (may be empty), device name and when the code was entered.
 */
public class RefererDetail {
    private String email;
    private String devicename;
    /**
     * Milliseconds since the epoch.
     */
    private long inviteTime;

    public String getEmail() {
        return email;
    }

    public String getDevicename() {
        return devicename;
    }

    public long getInviteTime() {
        return inviteTime;
    }
}
