package com.security.supervpn.database.notification;

import java.util.ArrayList;

/**
 * One group of notifications in a NotificationObject.
 */
public class NotificationData {
    private ArrayList<NotificationDetail> data;

    public ArrayList<NotificationDetail> getData() {
        return data;
    }
}
