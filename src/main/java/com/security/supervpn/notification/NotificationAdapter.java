/*
 * Adapts a list of NotificationDetail to item_notification rows. Each row shows the title and
 * message, plus a new marker and the secondary title color while the item is unseen. The
 * enter-code area appears only for promotion items. The view holder passes row taps and enter-code
 * taps to a NotificationClickListener with the adapter position, and the activity looks the item
 * up through getItemAtPosition.
 */
package com.security.supervpn.notification;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.security.supervpn.R;
import com.security.supervpn.database.notification.NotificationDetail;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
  private Context context;
  /**
   * The list is kept as given and setNewData replaces it whole. getItemCount, binding and
   * getItemAtPosition all index this same list.
   */
  private List<NotificationDetail> listNotifications;
  private LayoutInflater inflater;
  private NotificationClickListener clickListener;

  public NotificationAdapter(Context context, List<NotificationDetail> listNotifications, NotificationClickListener clickListener) {
    this.context = context;
    this.listNotifications = listNotifications;
    this.inflater = LayoutInflater.from(this.context);
    this.clickListener = clickListener;
  }

  public void setNewData(List<NotificationDetail> listNotifications) {
    this.listNotifications = listNotifications;
    // notifyDataSetChanged rebinds every row, since no diff is made against the old list.
    notifyDataSetChanged();
  }

  @Override
  public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = inflater.inflate(R.layout.item_notification, parent, false);
    // Every holder shares the one listener passed to the adapter's constructor.
    return new NotificationViewHolder(itemView, clickListener);
  }

  @Override
  public void onBindViewHolder(NotificationViewHolder holder, int position) {
    NotificationDetail detail = listNotifications.get(position);
    // Both branches set every property because holders are recycled. Without that, a row reused
    // from a seen item would keep its hidden marker and dark title.
    if (detail.isSeen()) {
      holder.iconNew.setVisibility(View.GONE);
      holder.title.setTextColor(context.getResources().getColor(R.color.textPrimaryDark));
    } else {
      holder.iconNew.setVisibility(View.VISIBLE);
      holder.title.setTextColor(context.getResources().getColor(R.color.secondary));
    }
    // Promotion is type 2. The button inside this area is what triggers onEnterCode.
    if (detail.getType() == NotificationType.TYPE_PROMOTION) {
      holder.entercodeLayout.setVisibility(View.VISIBLE);
    } else {
      holder.entercodeLayout.setVisibility(View.GONE);
    }
    holder.title.setText(detail.getTitle());
    holder.subtitle.setText(detail.getMessage());
  }

  @Override
  public int getItemCount() {
    return listNotifications.size();
  }

  public NotificationDetail getItemAtPosition(int position) {
    return listNotifications.get(position);
  }

  public class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    NotificationClickListener clickListener;

    @BindView(R.id.item_notification_new)
    ImageView iconNew;
    @BindView(R.id.item_notification_title)
    TextView title;
    @BindView(R.id.item_notification_subtitle)
    TextView subtitle;
    @BindView(R.id.item_notification_enter_code_layout)
    View entercodeLayout;
    @BindView(R.id.item_notification_enter_code)
    TextView entercode;

    public NotificationViewHolder(View itemView, NotificationClickListener clickListener) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      itemView.setOnClickListener(this);
      // The button gets its own listener, so its taps are handled as enter-code taps and not
      // passed on as row taps.
      entercode.setOnClickListener(this);
      this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
      // The button is told apart by view ID; any other click counts as a row tap. A row whose
      // data was just replaced has no position until the next layout, and the tap is dropped.
      if (getAdapterPosition() == RecyclerView.NO_POSITION) {
        return;
      }
      if (v.getId() == R.id.item_notification_enter_code) {
        clickListener.onEnterCode(v, getAdapterPosition());
      } else {
        clickListener.onItemNotificationClick(v, getAdapterPosition());
      }
    }
  }
}
