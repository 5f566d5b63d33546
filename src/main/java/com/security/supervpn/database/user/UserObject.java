package com.security.supervpn.database.user;

import java.util.ArrayList;

/**
 * The user data answer: error 0/2 pass and 1/3 fail (2/3 also ask for an update at urlUpdate).
 */
public class UserObject {
    private int error;
    private String message;
    private String urlUpdate;
    private ArrayList<UserData> data;

    public int getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public String getUrlUpdate() {
        return urlUpdate;
    }

    public ArrayList<UserData> getData() {
        return data;
    }
}
