/*
 * Fills a NotificationViewHolder's new marker, title, subtitle, enter-code area and enter-code
 * button with views found by ID in its item view. The holder's constructor sets this off through
 * ButterKnife.bind, and unbind sets all five fields back to null.
 */
package com.security.supervpn.notification;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.security.supervpn.R;

public class NotificationAdapter$NotificationViewHolder_ViewBinding implements Unbinder {
  private NotificationAdapter.NotificationViewHolder target;

  @UiThread
  public NotificationAdapter$NotificationViewHolder_ViewBinding(NotificationAdapter.NotificationViewHolder target,
      View source) {
    // The holder is kept so unbind can clear the same fields. A second unbind finds it null and
    // throws.
    this.target = target;

    target.iconNew = Utils.findRequiredViewAsType(source, R.id.item_notification_new, "field 'iconNew'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.item_notification_title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.item_notification_subtitle, "field 'subtitle'", TextView.class);
    // entercodeLayout is taken as a plain View because the holder only toggles its visibility; the
    // other views are cast to their field types.
    target.entercodeLayout = Utils.findRequiredView(source, R.id.item_notification_enter_code_layout, "field 'entercodeLayout'");
    target.entercode = Utils.findRequiredViewAsType(source, R.id.item_notification_enter_code, "field 'entercode'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationAdapter.NotificationViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconNew = null;
    target.title = null;
    target.subtitle = null;
    target.entercodeLayout = null;
    target.entercode = null;
  }
}
