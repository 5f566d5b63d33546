// Stand-in for Firebase's com.google.firebase.messaging.RemoteMessage (no com.google.firebase
// artifact is served here).
package com.google.firebase.messaging;

import java.util.Map;

/**
 * A push message: its sender, data payload and notification part.
 */
public final class RemoteMessage {

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    /**
     * Builds the message as the push service would hand it over. With no title and no body it is
     * a data-only message, which has no notification part.
     */
    public RemoteMessage(String from, Map<String, String> data, String title, String body) {
        this.from = from;
        this.data = data;
        this.notification = title == null && body == null ? null : new Notification(title, body);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    /**
     * The part of a message shown as a notification.
     */
    public static class Notification {

        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
