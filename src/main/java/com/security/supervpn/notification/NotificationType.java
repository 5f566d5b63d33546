/*
 * Type codes compared with NotificationDetail.getType(): invite opens a screen, and promotion
 * shows code entry.
 */
package com.security.supervpn.notification;

public class NotificationType {
  public static final int TYPE_NORMAL = 0;
  public static final int TYPE_INVITE = 1;
  public static final int TYPE_PROMOTION = 2;
}
