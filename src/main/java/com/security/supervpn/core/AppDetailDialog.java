/*
 * A bottom sheet for one saved pairing of an app with a VPN country, built from an
 * ApplicationObject passed in the fragment arguments. setupDialog inflates the layout, looks up
 * the installed app's label and icon, and wires four buttons to onClick, which routes to connect,
 * changeLocation, createShortcut or delete. Every action that completes ends by dismissing the
 * sheet. changeLocation and delete persist through ApplicationHelper and then mirror the change in
 * the host's listAppAdapter. createIcon draws the country flag onto the app icon for a home-screen
 * shortcut. The host must be a MainActivity, since setupDialog casts to it.
 */
package com.security.supervpn.core;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.security.supervpn.R;
import com.security.supervpn.connect.ConnectVPN;
import com.security.supervpn.database.ApplicationHelper;
import com.security.supervpn.database.ApplicationObject;
import com.security.supervpn.database.LocationObject;
import com.security.supervpn.loadingfree.LoadingFreeActivity;
import com.security.supervpn.util.ResourceUtil;

import de.blinkt.openvpn.core.VpnStatus;

import java.util.ArrayList;

public class AppDetailDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Filled in by setupDialog. applicationInfo stays null when the package cannot be found on the
     * device.
     */
    MainActivity activity;
    ApplicationInfo applicationInfo;
    ApplicationObject app;
    PackageManager packageManager;

    /**
     * Dragging the sheet fully closed dismisses the fragment, so it is not left attached in a
     * hidden state.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback =
            new BottomSheetBehavior.BottomSheetCallback() {

                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        dismiss();
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                }
            };

    /**
     * The framework needs this empty public constructor to recreate the fragment; the data travels
     * in the arguments instead.
     */
    public AppDetailDialog() {
    }

    /**
     * The app is stored as a Serializable in the arguments, so it survives recreation of the
     * fragment.
     */
    public static AppDetailDialog newInstance(ApplicationObject app) {
        AppDetailDialog appDetailDialog = new AppDetailDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("app", app);
        appDetailDialog.setArguments(bundle);
        return appDetailDialog;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.layout_app_detail, null);
        dialog.setContentView(contentView);
        contentView.findViewById(R.id.app_detail_connect).setOnClickListener(this);
        contentView.findViewById(R.id.app_detail_change_location).setOnClickListener(this);
        contentView.findViewById(R.id.app_detail_create_shortcut).setOnClickListener(this);
        contentView.findViewById(R.id.app_detail_delete).setOnClickListener(this);
        activity = (MainActivity) getActivity();
        app = (ApplicationObject) getArguments().getSerializable("app");
        packageManager = getActivity().getPackageManager();
        try {
            // getApplicationInfo throws when the package is not installed. The exception is logged
            // and applicationInfo is left null.
            applicationInfo = packageManager.getApplicationInfo(app.getPackageName(), 0);
        } catch (Exception e) {
            AppTracker.log(this, Log.getStackTraceString(e));
        }
        // A null applicationInfo throws on the title line. Because that comes first, the location,
        // icon and flag are all skipped too and keep their layout defaults.
        try {
            ((TextView) contentView.findViewById(R.id.app_detail_title)).setText(applicationInfo.loadLabel(packageManager));
            ((TextView) contentView.findViewById(R.id.app_detail_location)).setText(app.getCountryLong());
            ((ImageView) contentView.findViewById(R.id.app_detail_icon)).setImageDrawable(applicationInfo.loadIcon(packageManager));
            ((ImageView) contentView.findViewById(R.id.app_detail_flag)).setImageResource(
                    ResourceUtil.getFlagFromCountryShort(activity, app.getCountryShort()));
        } catch (NullPointerException ex) {
            AppTracker.log(this, Log.getStackTraceString(ex));
        }
        // The content view's parent is the sheet container inside a CoordinatorLayout. The cast
        // depends on that parent using CoordinatorLayout layout params.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) (((View) contentView.getParent()))
                .getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        // The hide-to-dismiss callback is attached only when the behavior really is a
        // BottomSheetBehavior.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.app_detail_connect:
                connect();
                break;
            case R.id.app_detail_change_location:
                changeLocation();
                break;
            case R.id.app_detail_create_shortcut:
                createShortcut();
                break;
            case R.id.app_detail_delete:
                delete();
                break;
        }
    }

    /**
     * Starts ConnectVPN with this app's country and package, then asks MainActivity to show the
     * connection detail for that country before closing the sheet.
     */
    public void connect() {
        Intent connectVPNLauncher = new Intent(activity, ConnectVPN.class);
        connectVPNLauncher.putExtra(ConnectVPN.COUNTRY_SHORT, app.getCountryShort());
        connectVPNLauncher.putExtra(ConnectVPN.COUNTRY_LONG, app.getCountryLong());
        connectVPNLauncher.putExtra(ConnectVPN.PACKAGE_NAME, app.getPackageName());
        connectVPNLauncher.setAction(Intent.ACTION_MAIN);
        startActivity(connectVPNLauncher);
        activity.showConnectDetailFromShortcut(app.getCountryShort());
        dismiss();
    }

    public void changeLocation() {
        try {
            // Only the first location group is offered. A missing location object or an empty
            // group list throws, and the catch below just logs it.
            ArrayList<LocationObject.LocationData> locationData = VpnStatus.getLocationObject().getData();
            final ArrayList<LocationObject.LocationDetail> list = locationData.get(0).getData();
            if (list == null) {
                return;
            }
            String[] mArraySpinner = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                mArraySpinner[i] = list.get(i).getCountryLong();
            }

            new AlertDialog.Builder(activity, R.style.AppTheme_Dialog)
                    .setAdapter(new ListServerAdapter(activity, list),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // i is used as an index into list, the same list the adapter
                                    // was built from.
                                    LocationObject.LocationDetail locationDetail = list.get(i);
                                    app.setCountryShort(locationDetail.getCountryShort());
                                    app.setCountryLong(locationDetail.getCountryLong());
                                    // The change is saved to storage first, and then the visible
                                    // list is updated to match.
                                    ApplicationHelper.updateApp(activity, app);
                                    activity.listAppAdapter.update(app);
                                    dismiss();
                                }
                            }).show();
        } catch (Exception e) {
            AppTracker.log(this, Log.getStackTraceString(e));
        }
    }

    public void createShortcut() {
        // An app that is no longer installed gets no shortcut.
        if (applicationInfo == null) {
            dismiss();
            return;
        }
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // Set shortcut details
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, applicationInfo.loadLabel(packageManager));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, createIcon());
        // The shortcut opens LoadingFreeActivity with direct=1 plus the country and package, not
        // ConnectVPN.
        Intent connectVPNLauncher = new Intent(activity.getApplicationContext(), LoadingFreeActivity.class);
        connectVPNLauncher.putExtra(LoadingFreeActivity.DIRECT, LoadingFreeActivity.DIRECT_CONNECT);
        connectVPNLauncher.putExtra(ConnectVPN.COUNTRY_SHORT, app.getCountryShort());
        connectVPNLauncher.putExtra(ConnectVPN.COUNTRY_LONG, app.getCountryLong());
        connectVPNLauncher.putExtra(ConnectVPN.PACKAGE_NAME, app.getPackageName());
        // SINGLE_TOP makes the launcher reuse a LoadingFreeActivity already at the top of the
        // stack instead of stacking another one.
        connectVPNLauncher.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, connectVPNLauncher);
        // Send intent to system
        activity.sendBroadcast(shortcut);
        // The success toast is shown whether or not any launcher handles the broadcast.
        Toast.makeText(activity, R.string.create_shortcut_success, Toast.LENGTH_SHORT).show();
        dismiss();
    }

    /**
     * Requires a non-null applicationInfo; it is called only after createShortcut's null check.
     */
    public Bitmap createIcon() {
        Drawable icon = applicationInfo.loadIcon(packageManager);
        Bitmap defaultBitmap;
        // Adaptive and vector icons are drawn into a bitmap of their own size first.
        if (icon instanceof BitmapDrawable) {
            defaultBitmap = ((BitmapDrawable) icon).getBitmap();
        } else {
            // Non-bitmap drawables are rendered at their intrinsic size. createBitmap throws if
            // that width or height is not positive.
            defaultBitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            icon.setBounds(0, 0, defaultBitmap.getWidth(), defaultBitmap.getHeight());
            icon.draw(new Canvas(defaultBitmap));
        }
        Bitmap flagBitmap = BitmapFactory.decodeResource(activity.getResources(), ResourceUtil.getFlagFromCountryShort(activity, app.getCountryShort()));
        // Both flag dimensions come from the icon width: half for the width and a third for the
        // height. For a 192 px icon that gives a 96 x 64 flag.
        flagBitmap = Bitmap.createScaledBitmap(flagBitmap, defaultBitmap.getWidth() / 2, defaultBitmap.getWidth() / 3, true);
        // Drawing goes into a fresh bitmap rather than defaultBitmap, which for a BitmapDrawable
        // is the drawable's own bitmap.
        Bitmap iconBitmap = Bitmap.createBitmap(defaultBitmap.getWidth(), defaultBitmap.getHeight(), defaultBitmap.getConfig());
        Canvas canvas = new Canvas(iconBitmap);
        canvas.drawBitmap(defaultBitmap, 0f, 0f, null);
        // Anchors the flag at the bottom-right corner. For a 192 x 192 icon and a 96 x 64 flag, it
        // is drawn at (96, 128).
        canvas.drawBitmap(flagBitmap,
                defaultBitmap.getWidth() - (flagBitmap.getWidth()),
                defaultBitmap.getHeight() - (flagBitmap.getHeight()),
                null);
        return iconBitmap;
    }

    public void delete() {
        // Asks for confirmation first. Cancel only closes the alert, while OK removes the app from
        // storage by id and then from the adapter.
        new AlertDialog.Builder(activity, R.style.AppTheme_Dialog)
                .setMessage(R.string.delete_launcher)
                .setNegativeButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.button_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ApplicationHelper.removeApp(activity, app.getId());
                                activity.listAppAdapter.removeItem(app);
                                dismiss();
                            }
                        })
                .show();
    }

}
