package com.security.supervpn.database.notification;

/**
 * One notification, from the server's list or from a push message's extras.
 */
public class NotificationDetail {
    private int id;
    private String uuid;
    private String title;
    private String message;
    private String icon;
    private String appname;
    /**
     * The promotion code a TYPE_PROMOTION notification offers.
     */
    private String code;
    /**
     * A NotificationType value: 0 normal, 1 invite, 2 promotion.
     */
    private int type;
    /**
     * Kept by the app only (UserManager restores it by id after every fetch).
     */
    private boolean seen;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }
}
