/*
 * Backs a RecyclerView grid, laid out in rows of three, of apps chosen to run through the VPN,
 * each tile showing the app's icon, label and the flag of its country. Real entries and null
 * placeholders share one list, and every add or remove goes through fixBeautyGridView, which
 * re-pads that list and notifies the view. A null slot binds as an "add app" tile. Clicks and long
 * clicks on any tile, placeholder or not, reach the OnItemEvent listener with the adapter
 * position.
 */
package com.security.supervpn.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.security.supervpn.R;
import com.security.supervpn.database.ApplicationObject;
import com.security.supervpn.util.ResourceUtil;

import java.util.ArrayList;

class ListAppAdapter extends RecyclerView.Adapter<ListAppAdapter.AppViewHolder> {
    /**
     * This is the caller's own list, changed in place; the constructor already adds placeholder
     * nulls to it.
     */
    private ArrayList<ApplicationObject> listPackages;
    private PackageManager packageManager;
    private Context context;

    ListAppAdapter(Context context, ArrayList<ApplicationObject> listPackages) {
        this.listPackages = listPackages;
        this.context = context;
        packageManager = context.getPackageManager();
        fixBeautyGridView(false);
    }

    public OnItemEvent getListener() {
        return listener;
    }

    void setListener(OnItemEvent listener) {
        this.listener = listener;
    }

    /**
     * Each holder receives this listener when it is created, so a listener set later reaches only
     * holders made after that.
     */
    private OnItemEvent listener;

    // Pads the list with null placeholders so the grid rows of three are filled
    private void fixBeautyGridView(boolean isNotifyChange) {
        // Example: four apps leave remainder 1, so two nulls are added for six items; three apps
        // leave remainder 0 and nothing is added here.
        int remainder = listPackages.size() % 3;
        if (remainder != 0) {
            for (int i = 0; i < 3 - remainder; i++) {
                listPackages.add(null);
            }
        }

        int count = 0;
        for (ApplicationObject object :
                listPackages) {
            if (object == null) {
                count++;
            }
        }
        // A list with no null after padding gets a fresh row of three: three apps become six
        // items, and an empty list becomes three placeholders. With more than three nulls, the
        // last three items are dropped once, so two apps followed by four nulls shrink to two apps
        // and one null.
        if (count == 0) {
            for (int i = 0; i < 3; i++) {
                listPackages.add(null);
            }
        } else if (count > 3) {
            for (int i = 0; i < 3; i++) {
                listPackages.remove(listPackages.size() - 1);
            }
        }
        if (isNotifyChange) {
            notifyDataSetChanged();
        }
    }


    /**
     * Returns null both for a placeholder slot and for a position past the end.
     */
    ApplicationObject getItem(int position) {
        if (position < listPackages.size()) {
            return listPackages.get(position);
        } else {
            return null;
        }
    }

    /**
     * New apps take the first placeholder, and only a list with no null gets the object appended.
     * Example: [A, B, null] plus C becomes [A, B, C], which re-padding then extends with a new row
     * of three nulls.
     */
    void addItem(ApplicationObject object) {
        for (int i = 0; i < listPackages.size(); i++) {
            if (listPackages.get(i) == null) {
                listPackages.remove(i);
                listPackages.add(i, object);
                fixBeautyGridView(true);
                return;
            }
        }
        listPackages.add(object);
        fixBeautyGridView(true);
    }

    public void removeItem(int position) {
        listPackages.remove(position);
        fixBeautyGridView(true);
    }

    public void removeItem(ApplicationObject object) {
        for (int i = 0; i < listPackages.size(); i++) {
            // Matches on getId() and stops at the first hit; an object not in the list leaves it
            // untouched.
            if (listPackages.get(i) != null && listPackages.get(i).getId() == object.getId()) {
                removeItem(i);
                return;
            }
        }
    }

    public void update(ApplicationObject object) {
        for (int i = 0; i < listPackages.size(); i++) {
            // Only the position is looked up by id; the row is re-bound from the entry already in
            // the list, and the passed object goes only as the change payload.
            if (listPackages.get(i) != null && listPackages.get(i).getId() == object.getId()) {
                notifyItemChanged(i, object);
                return;
            }
        }
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_launcher_by_vpn, parent, false);
        return new AppViewHolder(itemView, listener);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        ApplicationObject app = listPackages.get(position);
        if (app != null) {
            // A package that is no longer installed throws NameNotFoundException and is drawn like
            // a placeholder, with the flag hidden.
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(app.getPackageName(), 0);
                holder.icon.setImageDrawable(applicationInfo.loadIcon(packageManager));
                holder.title.setText(applicationInfo.loadLabel(packageManager));
                holder.flagLayout.setVisibility(View.VISIBLE);
                holder.flag.setImageResource(ResourceUtil.getFlagFromCountryShort(context, app.getCountryShort()));
            } catch (PackageManager.NameNotFoundException e) {
                holder.icon.setImageResource(R.drawable.ic_app_icon_placeholder);
                holder.title.setText(R.string.add_app);
                holder.flagLayout.setVisibility(View.GONE);
                e.printStackTrace();
            }

        } else {
            holder.icon.setImageResource(R.drawable.ic_app_icon_placeholder);
            holder.title.setText(R.string.add_app);
            holder.flagLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return listPackages.size();
    }


    static class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ImageView icon;
        TextView title;
        View flagLayout;
        ImageView flag;
        OnItemEvent listener;

        AppViewHolder(View itemView, @Nullable OnItemEvent listener) {
            super(itemView);
            this.listener = listener;
            icon = itemView.findViewById(R.id.item_app_launcher_icon);
            title = itemView.findViewById(R.id.item_app_launcher_title);
            flag = itemView.findViewById(R.id.item_app_launcher_flag);
            flagLayout = itemView.findViewById(R.id.item_app_launcher_flag_layout);
            itemView.findViewById(R.id.item_root).setOnClickListener(this);
            itemView.findViewById(R.id.item_root).setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition can be NO_POSITION (-1) while a layout change is pending, and
                // the listener receives that value unchanged.
                listener.onClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                // The long press is consumed only when a listener exists to receive it.
                listener.onLongClick(v, getAdapterPosition());
                return true;
            }
            return false;
        }
    }

    interface OnItemEvent {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }
}
