package com.security.supervpn.database.user;

/**
 * The user's account as the server sees it: VIP state, traffic totals (bytes) and invite codes.
 */
public class UserDetail {
    /**
     * 0 free, 1 VIP until expireTime, 2 subscription (see UserManager.USER_*).
     */
    private int isvip;
    private long totalUse;
    private long totalFreeTraffic;
    /**
     * The user's own invite code.
     */
    private String scode;
    /**
     * The friend's code the user entered; may be empty.
     */
    private String sreferer;
    /**
     * 1 when rewarded videos are allowed.
     */
    private int videoview;
    private long expireTime;
    /**
     * The server's time (ms) when it answered.
     */
    private long currentTime;

    public int getIsvip() {
        return isvip;
    }

    public void setIsvip(int isvip) {
        this.isvip = isvip;
    }

    public long getTotalUse() {
        return totalUse;
    }

    public void setTotalUse(long totalUse) {
        this.totalUse = totalUse;
    }

    public long getTotalFreeTraffic() {
        return totalFreeTraffic;
    }

    public void setTotalFreeTraffic(long totalFreeTraffic) {
        this.totalFreeTraffic = totalFreeTraffic;
    }

    public String getScode() {
        return scode;
    }

    public String getSreferer() {
        return sreferer;
    }

    public int getVideoview() {
        return videoview;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public long getCurrentTime() {
        return currentTime;
    }
}
