/*
 * Lists the user's notifications from UserManager in a RecyclerView with an empty view.
 * Pull-to-refresh asks UserManager to reload, with this activity as the RequestListener. On
 * success the spinner stops and the adapter gets UserManager's list again; on failure only the
 * spinner stops. Row and enter-code taps come back through NotificationClickListener, mark the
 * item seen and open the matching screen.
 */
package com.security.supervpn.notification;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.security.supervpn.R;
import com.security.supervpn.database.notification.NotificationDetail;
import com.security.supervpn.payment.InviteFriendActivity;
import com.security.supervpn.payment.PaymentActivity;
import com.security.supervpn.request.RequestListener;
import com.security.supervpn.user.UserManager;
import com.security.supervpn.view.RecyclerViewEmptySupport;

import de.blinkt.openvpn.core.VPNApplication;

public class NotificationActivity extends AppCompatActivity implements RequestListener, NotificationClickListener {
  @BindView(R.id.swipe_layout)
  SwipeRefreshLayout swipeRefreshLayout;
  @BindView(R.id.list_notifications)
  RecyclerViewEmptySupport listNotificationRecycleView;
  @BindView(R.id.list_empty)
  View emptyView;

  UserManager userManager;
  NotificationAdapter adapter;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    userManager = VPNApplication.getInstance().getUserManager();
    setContentView(R.layout.activity_notifications);

    // Views exist only after setContentView, so binding has to follow it.
    ButterKnife.bind(this);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setTitle(R.string.drawer_notification);

    listNotificationRecycleView.setEmptyView(emptyView);

    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        userManager.loadListNotification(NotificationActivity.this, NotificationActivity.this);
      }
    });
    listNotificationRecycleView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));
    // The first rows are whatever list UserManager already holds; nothing is fetched until the
    // user pulls to refresh.
    adapter = new NotificationAdapter(this, userManager.getListNotifications(), this);
    listNotificationRecycleView.setAdapter(adapter);
  }

  @Override
  public void requestStart(String id) {
  }

  @Override
  public void requestSuccess(String id, String response) {
    swipeRefreshLayout.setRefreshing(false);
    // The list is read again from UserManager and response is not parsed here. setNewData then
    // redraws every row.
    adapter.setNewData(userManager.getListNotifications());
  }

  @Override
  public void requestFail(String id, VolleyError volleyError) {
    swipeRefreshLayout.setRefreshing(false);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    // Home closes the screen but still passes the item on to the superclass.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onEnterCode(View v, int position) {
    Intent intent = new Intent(this, PaymentActivity.class);
    NotificationDetail detail = adapter.getItemAtPosition(position);
    // The row is rebound only when addSeenNotification returns true. Rebinding reads isSeen again
    // and can hide the new marker.
    if (userManager.addSeenNotification(detail)) {
      adapter.notifyItemChanged(position);
    }
    // The intent carries the promotion code under this action and the tag_sale_code extra, so
    // whatever reads it must use the same strings.
    intent.setAction("show_dialog_enter_code");
    intent.putExtra("tag_sale_code", detail.getCode());
    startActivity(intent);
  }

  @Override
  public void onItemNotificationClick(View v, int position) {
    NotificationDetail detail = adapter.getItemAtPosition(position);
    if (userManager.addSeenNotification(detail)) {
      adapter.notifyItemChanged(position);
    }
    // Only TYPE_INVITE opens another screen; items of any other type are just marked seen.
    switch (detail.getType()) {
      case NotificationType.TYPE_INVITE: {
        startActivity(new Intent(this, InviteFriendActivity.class));
        break;
      }
      default: {
        break;
      }
    }
  }
}
