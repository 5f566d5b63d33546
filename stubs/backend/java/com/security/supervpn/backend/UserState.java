/*
 * Part of the stand-in for the VPN provider's web API (test-only, never in the app): what the
 * stand-in server keeps for one app install, keyed by the uuid the app sends.
 */
package com.security.supervpn.backend;

import java.util.ArrayList;
import java.util.List;

/**
 * One user of the backend stand-in. Tests read and set these fields directly.
 */
public class UserState {

    /**
     * A user who entered this user's invite code.
     */
    public static class Friend {
        public final String email;
        public final String devicename;
        public final long inviteTime;

        public Friend(String email, String devicename, long inviteTime) {
            this.email = email;
            this.devicename = devicename;
            this.inviteTime = inviteTime;
        }
    }

    /** Bytes used, as last pushed by the app. */
    public long totalUse;
    /** Free traffic allowance in bytes. */
    public long totalFreeTraffic;
    /** Own invite code. */
    public String scode;
    /** The friend's code this user entered, "" when none. */
    public String sreferer = "";
    /** 0 free, 1 VIP until expireTime, 2 subscription. */
    public int isvip;
    public long expireTime;
    /** 1 when rewarded videos are allowed. */
    public int videoview;
    /** Users who entered this user's code. */
    public final List<Friend> friends = new ArrayList<>();
    /** Rewards handed out so far; even counts give free MB, odd ones a code. */
    public int rewardsSeen;
    /** Feedback texts sent by this user. */
    public final List<String> feedback = new ArrayList<>();
}
