/*
 * Lets the user pick an installed app and a server location for it, then hands the stored entry's
 * id back to the calling activity. On creation a worker thread collects launcher activities whose
 * packages hold the INTERNET permission, sorts them by label and swaps them into the grid adapter
 * on the UI thread. Tapping an app opens a dialog of locations from VpnStatus's location object.
 * Choosing one saves the pair through ApplicationHelper.addApp, returns the id under "id" with
 * RESULT_OK and finishes.
 */
package com.security.supervpn.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.security.supervpn.R;
import com.security.supervpn.database.ApplicationHelper;
import com.security.supervpn.database.LocationObject;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.VpnStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class SettingsAllowedApps extends AppCompatActivity implements AdapterView.OnItemClickListener {




    /**
     * Holds one grid cell's title and icon views, cached in the cell's tag, together with the
     * ActivityInfo last bound to it.
     */
    static class AppViewHolder {
        ActivityInfo mInfo;

        TextView appName;
        ImageView appIcon;

        View rootView;


        static AppViewHolder createOrRecycle(LayoutInflater inflater, View convertView, ViewGroup parent)
        {
            // Attempt to recycle an existing view
            if (convertView == null)
            {
                // Re-create
                convertView = inflater.inflate(R.layout.item_app_launcher, parent, false);

                AppViewHolder holder = new AppViewHolder();
                holder.rootView = convertView;
                holder.appName = convertView.findViewById(R.id.item_app_launcher_title);
                holder.appIcon = convertView.findViewById(R.id.item_app_launcher_icon);
                convertView.setTag(holder);

                return holder;
            }

            // Recycle
            return (AppViewHolder) convertView.getTag();
        }
    }

    /**
     * Serves the sorted launcher activities to the grid. Every read goes through mFilteredData,
     * which points at the same vector as mPackages.
     */
    class PackageAdapter extends BaseAdapter
    {
        private final PackageManager mPm;
        private final LayoutInflater mInflater;
        private Vector<ActivityInfo> mPackages;
        private Vector<ActivityInfo> mFilteredData;



        PackageAdapter(Context ctx, VpnProfile prof)
        {
            mPm = ctx.getPackageManager();
            mProfile = prof;

            mInflater = LayoutInflater.from(ctx);
            mPackages = new Vector<>();
            // Both start as the same empty vector, so getCount stays 0 until loading finishes.
            mFilteredData = mPackages;
        }


        /**
         * Runs on the worker thread started in onCreate and needs the activity only to post its
         * result to the UI thread.
         */
        private void populateList(final Activity activity)
        {
            // Query for activity for intent
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            // There is one entry per launcher activity, so a package with several launcher
            // activities shows several tiles.
            List<ResolveInfo> pkgAppsList = mPm.queryIntentActivities(mainIntent, 0);

            List<ActivityInfo> appList = new ArrayList<>();
            for (ResolveInfo resolveInfo : pkgAppsList)
                appList.add(resolveInfo.activityInfo);

            // Filter by permission
            Vector<ActivityInfo> tmp = new Vector<>();
            for (ActivityInfo ai : appList) {
                if (mPm.checkPermission(Manifest.permission.INTERNET, ai.packageName) == PackageManager.PERMISSION_GRANTED) {
                    tmp.add(ai);
                }
            }
            appList = tmp;

            // Sort by display name
            Collections.sort(appList, new PackageItemInfo.DisplayNameComparator(mPm));

            // Swaps in a fresh vector rather than filling the old one, on the UI thread together
            // with the notify, so the grid never reads data it was not told of.
            final Vector<ActivityInfo> sorted = new Vector<>(appList);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFilteredData = mPackages = sorted;
                    notifyDataSetChanged();
                    loading.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);

                }
            });
        }

        @Override
        public int getCount()
        {
            return mFilteredData.size();
        }

        @Override
        public Object getItem(int pos)
        {
            return mFilteredData.get(pos);
        }

        @Override
        public long getItemId(int pos)
        {
            // Ids come from the package name's hash, so activities of the same package share an
            // id.
            return mFilteredData.get(pos).packageName.hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            AppViewHolder vh = AppViewHolder.createOrRecycle(mInflater, convertView, parent);
            vh.mInfo = mFilteredData.get(position);

            ActivityInfo ai = mFilteredData.get(position);

            CharSequence appName = ai.loadLabel(mPm);
            // Fall back to the package name when the app has no label
            if(TextUtils.isEmpty(appName))
                appName = ai.packageName;
            vh.appName.setText(appName);
            vh.appIcon.setImageDrawable(ai.loadIcon(mPm));

            return vh.rootView;
        }
    }

    private PackageAdapter mListAdapter;
    private GridView mListView;
    private VpnProfile mProfile;
    private View loading;


    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // The grid's adapter is PackageAdapter, whose getItem yields the ActivityInfo at that
        // position.
        final ActivityInfo info = (ActivityInfo) adapter.getItemAtPosition(position);
        // Nothing happens until a location object exists. The detail list of the first data entry
        // is offered.
        if (VpnStatus.getLocationObject() != null) {
            showSelectionLocation(info.packageName,
                    VpnStatus.getLocationObject().getData().get(0).getData());
        }
    }

    /**
     * Returns quietly for a null list. The dialog rows come from ListServerAdapter over the same
     * list, so the tapped index picks the matching entry.
     */
    public void showSelectionLocation(final String packageName, final ArrayList<LocationObject.LocationDetail> list) {
        if (list == null)
            return;
        String[] servers = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            servers[i] = list.get(i).getCountryLong();
        }
        new AlertDialog.Builder(SettingsAllowedApps.this).setAdapter(new ListServerAdapter(SettingsAllowedApps.this, list), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                // addApp stores the package with the chosen location, and its return value is
                // handed back as the "id" extra.
                intent.putExtra("id", ApplicationHelper.addApp(SettingsAllowedApps.this, packageName, list.get(which)));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.select_app);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.allowed_application_layout);
        mListView = findViewById(R.id.list_app);
        loading = findViewById(R.id.list_loading);


        // Draw the list
        mListAdapter = new PackageAdapter(this, mProfile);



        mListView.setAdapter(mListAdapter);

        mListView.setOnItemClickListener(this);
        // The grid shows the loading container while its adapter is empty, both before the worker
        // delivers data and when no app qualifies.
        mListView.setEmptyView(findViewById(R.id.loading_container));

        // Querying and sorting the launcher activities runs off the UI thread; populateList posts
        // its own result back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mListAdapter.populateList(SettingsAllowedApps.this);
            }
        }).start();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Leaving this way sets no result, so the caller receives RESULT_CANCELED.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
