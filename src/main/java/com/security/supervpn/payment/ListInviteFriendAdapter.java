/*
 * Adapter that turns a list of referer details into rows showing a 1-based index, the device name
 * with an optional email, and the invite time. The activity installs an empty list first and
 * replaces it when the response arrives; each row's holder binds its text views when created.
 */
package com.security.supervpn.payment;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.security.supervpn.R;
import com.security.supervpn.database.referer.RefererDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ListInviteFriendAdapter extends RecyclerView.Adapter<ListInviteFriendAdapter.FriendViewHodler> {

    /**
     * Never null once setData has run; getItemCount and onBindViewHolder rely on that.
     */
    private List<RefererDetail> listData;

    public void setData(@Nullable List<RefererDetail> data) {
        // Checked before replacement: the first call, with listData still null, skips
        // notifyDataSetChanged and every later call notifies. A null argument becomes an empty
        // list, so the count drops to 0.
        boolean hasData = listData != null;
        if (data == null) {
            listData = new ArrayList<>();
        } else {
            listData = data;
        }
        if (hasData) notifyDataSetChanged();
    }

    @Override
    public FriendViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_friend_invited, parent, false);
        return new FriendViewHodler(view);
    }

    @Override
    public void onBindViewHolder(FriendViewHodler holder, int position) {
        RefererDetail detail = listData.get(position);
        // Position 0 shows as index 1, position 4 as 5.
        holder.index.setText(holder.index.getContext()
                .getString(R.string.referer_item_detail_index, position + 1));

        String dataDetail;
        // With a non-empty email the row combines device name and email; otherwise it shows only
        // the device name.
        if (detail.getEmail() != null && !detail.getEmail().isEmpty()) {
            dataDetail = holder.detail.getContext()
                    .getString(R.string.referer_item_detail_device_email, detail.getDevicename(), detail.getEmail());
        } else {
            dataDetail = detail.getDevicename();
        }
        holder.detail.setText(dataDetail);

        // The date pattern comes from a string resource and is applied in the default locale, with
        // a new formatter built on each bind.
        SimpleDateFormat dateFormat =
                new SimpleDateFormat(holder.time.getContext().getString(R.string.referer_item_time)
                        , Locale.getDefault());
        // Date reads the invite time as milliseconds since the epoch.
        String time = dateFormat.format(new Date(detail.getInviteTime()));
        holder.time.setText(time);
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    static class FriendViewHodler extends RecyclerView.ViewHolder {
        @BindView(R.id.item_friend_invited_detail)
        TextView detail;
        @BindView(R.id.item_friend_invited_time)
        TextView time;
        @BindView(R.id.item_friend_invited_index)
        TextView index;

        FriendViewHodler(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
