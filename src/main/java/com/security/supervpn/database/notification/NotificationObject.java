/*
 * Holds the answer's error code, message and NotificationData groups; only the groups have a
 * getter.
 */
package com.security.supervpn.database.notification;

import java.util.ArrayList;

/**
 * The notification list answer.
 */
public class NotificationObject {
    private int error;
    private String message;
    private ArrayList<NotificationData> data;

    public ArrayList<NotificationData> getData() {
        return data;
    }
}
