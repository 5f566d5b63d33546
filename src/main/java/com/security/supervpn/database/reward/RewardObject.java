package com.security.supervpn.database.reward;

import java.util.ArrayList;

/**
 * The answer to a rewarded video report.
 */
public class RewardObject {
    private int error;
    private String message;
    private ArrayList<RewardData> data;

    public ArrayList<RewardData> getData() {
        return data;
    }
}
