/*
 * Fills the three text fields of a row holder in the invited-friends list from its item view; the
 * holder's constructor triggers this through ButterKnife.bind.
 */
package com.security.supervpn.payment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.security.supervpn.R;

public class ListInviteFriendAdapter$FriendViewHodler_ViewBinding implements Unbinder {
  private ListInviteFriendAdapter.FriendViewHodler target;

  @UiThread
  public ListInviteFriendAdapter$FriendViewHodler_ViewBinding(ListInviteFriendAdapter.FriendViewHodler target, View source) {
    this.target = target;

    // Each id must exist in the row view passed as source, or the lookup throws.
    target.detail = Utils.findRequiredViewAsType(source, R.id.item_friend_invited_detail, "field 'detail'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.item_friend_invited_time, "field 'time'", TextView.class);
    target.index = Utils.findRequiredViewAsType(source, R.id.item_friend_invited_index, "field 'index'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ListInviteFriendAdapter.FriendViewHodler target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.detail = null;
    target.time = null;
    target.index = null;
  }
}
