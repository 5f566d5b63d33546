/*
 * Supplies rows of server locations for a list or dialog built on a plain Adapter. Each row shows
 * the country's long name and its flag, and items are reached by index in the list given at
 * construction.
 */
package com.security.supervpn.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.security.supervpn.R;
import com.security.supervpn.database.LocationObject;
import com.security.supervpn.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class ListServerAdapter extends BaseAdapter {
    Context context;
    List<LocationObject.LocationDetail> listServers;

    public ListServerAdapter(Context context, List<LocationObject.LocationDetail> listServers) {
        this.context = context;
        this.listServers = listServers;
        // A null list is replaced by an empty one, so getCount returns 0 instead of failing.
        if (this.listServers == null) {
            this.listServers = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return listServers.size();
    }

    @Override
    public LocationObject.LocationDetail getItem(int i) {
        return listServers.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LocationObject.LocationDetail detail = listServers.get(i);
        ViewHolder viewHolder;
        // A new row is inflated and its two views are cached in its tag; a recycled row reuses
        // that cache. Both views are refilled either way.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_server, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.name = view.findViewById(R.id.item_server_text);
            viewHolder.flag = view.findViewById(R.id.item_server_flag);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.name.setText(detail.getCountryLong());
        viewHolder.flag.setImageResource(ResourceUtil.getFlagFromCountryShort(context, detail.getCountryShort()));
        return view;
    }

    static public class ViewHolder {
        public TextView name;
        public ImageView flag;
    }
}
