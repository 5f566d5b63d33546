/*
 * Connects the invite screen's layout to its fields and click handler. The constructor looks up
 * each required view by id, casts it to the field's type and stores it into the activity; for the
 * four clickable views it attaches a debouncing listener that forwards to onViewClicked and keeps
 * the view so unbind can detach it. unbind nulls every field and listener and may run only once.
 */
package com.security.supervpn.payment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.security.supervpn.R;
import com.security.supervpn.view.RecyclerViewEmptySupport;

public class InviteFriendActivity_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind, where it also serves as the already-unbound marker.
   */
  private InviteFriendActivity target;

  /**
   * Held only so unbind can remove their click listeners.
   */
  private View sendCodeView;
  private View codeLayoutView;
  private View enterCodeView;
  private View howInvitesWorkView;

  @UiThread
  public InviteFriendActivity_ViewBinding(InviteFriendActivity target) {
    // Without an explicit root, views are searched from the window's decor view, so the content
    // view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InviteFriendActivity_ViewBinding(final InviteFriendActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout; the description string only
    // appears in that exception's message.
    view = Utils.findRequiredView(source, R.id.invite_friend_send_code, "field 'inviteFriendSendCode' and method 'onViewClicked'");
    target.inviteFriendSendCode = Utils.castView(view, R.id.invite_friend_send_code, "field 'inviteFriendSendCode'", Button.class);
    sendCodeView = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled, so a quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // These views are only read by the activity and get no listener.
    target.inviteFriendListInvitedLoading = Utils.findRequiredViewAsType(source, R.id.invite_friend_list_invited_loading, "field 'inviteFriendListInvitedLoading'", ProgressBar.class);
    target.inviteFriendListInvited = Utils.findRequiredViewAsType(source, R.id.invite_friend_list_invited, "field 'inviteFriendListInvited'", RecyclerViewEmptySupport.class);
    target.inviteFriendListInvitedNull = Utils.findRequiredViewAsType(source, R.id.invite_friend_list_invited_null, "field 'inviteFriendListInvitedNull'", TextView.class);
    target.inviteFriendCode = Utils.findRequiredViewAsType(source, R.id.invite_friend_code, "field 'inviteFriendCode'", TextView.class);
    view = Utils.findRequiredView(source, R.id.invite_friend_code_layout, "field 'inviteFriendCodeLayout' and method 'onViewClicked'");
    target.inviteFriendCodeLayout = Utils.castView(view, R.id.invite_friend_code_layout, "field 'inviteFriendCodeLayout'", RelativeLayout.class);
    codeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.invite_friend_enter_code, "field 'inviteFriendEnterCode' and method 'onViewClicked'");
    target.inviteFriendEnterCode = Utils.castView(view, R.id.invite_friend_enter_code, "field 'inviteFriendEnterCode'", Button.class);
    enterCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // This view is bound for its click alone and has no matching field, so unbind clears only its
    // listener.
    view = Utils.findRequiredView(source, R.id.invite_friend_how_invites_work, "method 'onViewClicked'");
    howInvitesWorkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InviteFriendActivity target = this.target;
    // A second unbind throws instead of passing silently, because target was nulled the first
    // time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the views.
    target.inviteFriendSendCode = null;
    target.inviteFriendListInvitedLoading = null;
    target.inviteFriendListInvited = null;
    target.inviteFriendListInvitedNull = null;
    target.inviteFriendCode = null;
    target.inviteFriendCodeLayout = null;
    target.inviteFriendEnterCode = null;

    // Listeners are detached so the views stop forwarding clicks to the activity.
    sendCodeView.setOnClickListener(null);
    sendCodeView = null;
    codeLayoutView.setOnClickListener(null);
    codeLayoutView = null;
    enterCodeView.setOnClickListener(null);
    enterCodeView = null;
    howInvitesWorkView.setOnClickListener(null);
    howInvitesWorkView = null;
  }
}
