/*
 * Callbacks for a row tap and an enter-code tap, each given the adapter position.
 */
package com.security.supervpn.notification;

import android.view.View;

public interface NotificationClickListener {
  void onItemNotificationClick(View v, int position);
  void onEnterCode(View v, int position);
}
