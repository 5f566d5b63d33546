/*
 * Binds four views of MainActivity's layout to its fields and clears them again. Each view is
 * looked up by id under the window's decor view or under a given root. A lookup fails if the view
 * is absent or, for the typed lookups, of another class. unbind nulls those fields and drops the
 * held activity.
 */
package com.security.supervpn.core;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.security.supervpn.R;
import com.security.supervpn.view.ArcProgress;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Three fields are checked against ArcProgress or TextView, while rewardedVideoButton is taken
    // as a plain View.
    target.totalTrafficSeekbar = Utils.findRequiredViewAsType(source, R.id.main_traffic_left_seekbar1, "field 'totalTrafficSeekbar'", ArcProgress.class);
    target.userVipDetailTextView = Utils.findRequiredViewAsType(source, R.id.main_upgrade_vip, "field 'userVipDetailTextView'", TextView.class);
    target.numberNewNotifications = Utils.findRequiredViewAsType(source, R.id.main_notification_number, "field 'numberNewNotifications'", TextView.class);
    target.rewardedVideoButton = Utils.findRequiredView(source, R.id.main_rewarded_video_layout, "field 'rewardedVideoButton'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.totalTrafficSeekbar = null;
    target.userVipDetailTextView = null;
    target.numberNewNotifications = null;
    target.rewardedVideoButton = null;
  }
}
