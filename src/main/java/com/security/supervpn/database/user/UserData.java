package com.security.supervpn.database.user;

import java.util.ArrayList;

/**
 * One group of user details in a UserObject.
 */
public class UserData {
    private ArrayList<UserDetail> data;

    public ArrayList<UserDetail> getData() {
        return data;
    }
}
