/*
 * Generated binder for FragmentNavigationDrawer. The constructor fills the fragment's four
 * annotated view fields from the inflated view, and unbind clears them again. Each lookup fails if
 * its view is missing, and the error message names the field.
 */
package com.security.supervpn.core;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.security.supervpn.R;

public class FragmentNavigationDrawer_ViewBinding implements Unbinder {
  private FragmentNavigationDrawer target;

  @UiThread
  public FragmentNavigationDrawer_ViewBinding(FragmentNavigationDrawer target, View source) {
    this.target = target;

    target.userLayout = Utils.findRequiredView(source, R.id.drawer_user_layout, "field 'userLayout'");
    target.userLoading = Utils.findRequiredView(source, R.id.drawer_user_loading, "field 'userLoading'");
    target.userNotification = Utils.findRequiredView(source, R.id.drawer_notification, "field 'userNotification'");
    // Also checks that the view is a TextView before assigning it.
    target.userNotificationCount = Utils.findRequiredViewAsType(source, R.id.drawer_notification_count, "field 'userNotificationCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentNavigationDrawer target = this.target;
    // unbind may run only once per binder; the target reference is cleared first, so a second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userLayout = null;
    target.userLoading = null;
    target.userNotification = null;
    target.userNotificationCount = null;
  }
}
