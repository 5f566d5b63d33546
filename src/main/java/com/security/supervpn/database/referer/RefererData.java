package com.security.supervpn.database.referer;

import java.util.ArrayList;

/**
 * One group of invited friends in a RefererObject.
 */
public class RefererData {
    private ArrayList<RefererDetail> data;

    public ArrayList<RefererDetail> getData() {
        return data;
    }
}
