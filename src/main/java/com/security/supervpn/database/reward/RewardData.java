package com.security.supervpn.database.reward;

import java.util.ArrayList;

/**
 * One group of rewards in a RewardObject.
 */
public class RewardData {
    private ArrayList<RewardDetail> data;

    public ArrayList<RewardDetail> getData() {
        return data;
    }
}
