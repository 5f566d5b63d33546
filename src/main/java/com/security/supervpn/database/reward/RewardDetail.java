package com.security.supervpn.database.reward;

/**
 * One reward: free MB (type 1, with the new traffic totals) or a code to enter (type 2).
 */
public class RewardDetail {
    /**
     * Constants.REWARDED_TYPE_FREE_MB or Constants.REWARDED_TYPE_CODE.
     */
    private int type;
    /**
     * The text shown to the user.
     */
    private String desc;
    private String code;
    private long totalFreeTraffic;
    private long totalUse;

    public int getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    public String getCode() {
        return code;
    }

    public long getTotalFreeTraffic() {
        return totalFreeTraffic;
    }

    public long getTotalUse() {
        return totalUse;
    }
}
