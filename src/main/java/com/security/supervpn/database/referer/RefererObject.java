package com.security.supervpn.database.referer;

import java.util.ArrayList;

/**
 * The answer listing the friends who entered the user's invite code.
 */
public class RefererObject {
    private int error;
    private String message;
    private ArrayList<RefererData> data;

    public ArrayList<RefererData> getData() {
        return data;
    }
}
