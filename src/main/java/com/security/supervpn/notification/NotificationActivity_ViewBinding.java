/*
 * Fills NotificationActivity's swipe layout, list and empty view fields with views found by ID in
 * a source view. unbind sets those fields back to null so the activity no longer holds the views.
 */
package com.security.supervpn.notification;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.security.supervpn.R;
import com.security.supervpn.view.RecyclerViewEmptySupport;

public class NotificationActivity_ViewBinding implements Unbinder {
  private NotificationActivity target;

  @UiThread
  public NotificationActivity_ViewBinding(NotificationActivity target) {
    // With no source view given, the window's decor view is searched, which holds the whole
    // activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NotificationActivity_ViewBinding(NotificationActivity target, View source) {
    this.target = target;

    // A required lookup throws IllegalStateException when the ID is missing, or when the view is
    // not of the requested class.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.listNotificationRecycleView = Utils.findRequiredViewAsType(source, R.id.list_notifications, "field 'listNotificationRecycleView'", RecyclerViewEmptySupport.class);
    target.emptyView = Utils.findRequiredView(source, R.id.list_empty, "field 'emptyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationActivity target = this.target;
    // A second unbind throws, because target was cleared by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.listNotificationRecycleView = null;
    target.emptyView = null;
  }
}
