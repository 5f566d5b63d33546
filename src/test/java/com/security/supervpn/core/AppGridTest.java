/*
 * Checks the main screen's grid of app cells: adding an app with a chosen server, the detail
 * sheet's change location, create shortcut, connect and delete actions, and the icons its
 * shortcuts carry. setUp installs four packages in Robolectric's package manager that differ in
 * INTERNET grant and launcher activity, so the picker's filtering shows in its list. The helpers
 * idle the main looper before reading the RecyclerView so that pending updates are applied.
 * sheetAction taps cell 0, so each test that uses it keeps its app in that cell.
 */
package com.security.supervpn.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.security.supervpn.AppDriver;
import com.security.supervpn.R;
import com.security.supervpn.connect.ConnectVPN;
import com.security.supervpn.database.ApplicationHelper;
import com.security.supervpn.database.ApplicationObject;
import com.security.supervpn.database.LocationObject;
import com.security.supervpn.loadingfree.LoadingFreeActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import de.blinkt.openvpn.core.ProfileManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppGridTest {
    @Rule
    public final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        // Zeta and Alpha have both INTERNET and a launcher; Notes lacks INTERNET and Sync lacks a
        // launcher, and the picker lists neither.
        install("com.example.zeta", "Zeta Chat", true, true);
        install("com.example.alpha", "Alpha Maps", true, true);
        install("com.example.notes", "Notes", false, true);
        install("com.example.sync", "Sync", true, false);
    }

    @Test
    public void addAppFromTheGrid() {
        // A saved entry whose package is not installed gets no cell: all three cells still read
        // Add app.
        ApplicationHelper.addApp(driver.app, "com.example.gone", location("US", "United States"));
        MainActivity main = driver.openMain(true);
        assertEquals("Add app|Add app|Add app|", cells(main));

        // Tapping the middle empty cell opens the picker, and the chosen app later fills that same
        // cell.
        cell(main, 1).performClick();
        SettingsAllowedApps picker = driver.followTo(SettingsAllowedApps.class);
        final View loading = picker.findViewById(R.id.list_loading);
        // The list fills asynchronously; the loading view turning GONE marks the end.
        AppDriver.waitFor("the app list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loading.getVisibility() == View.GONE;
            }
        });
        GridView apps = picker.findViewById(R.id.list_app);
        StringBuilder listed = new StringBuilder();
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            listed.append(((ActivityInfo) apps.getAdapter().getItem(i)).packageName).append(' ');
        }
        // This app itself appears between the two installed apps that qualify; Notes and Sync are
        // filtered out.
        assertEquals("com.example.alpha com.security.supervpn com.example.zeta ", listed.toString());

        apps.performItemClick(null, 0, 0);
        ListView servers = dialogList();
        // Picking Alpha opens a list of eight servers; index 3 is Germany, as the saved row shows.
        assertEquals(8, servers.getAdapter().getCount());
        servers.performItemClick(null, 3, 0);
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        // The result carries the new row's id, read back from the database to check what was
        // saved.
        ApplicationObject saved = ApplicationHelper.getApp(driver.app, result.getLongExtra("id", 0));
        assertEquals("com.example.alpha DE Germany", saved.getPackageName() + " " + saved.getCountryShort() + " " + saved.getCountryLong());

        // Robolectric does not deliver results between activities by itself, so the picker's
        // result is handed to the main screen here.
        shadowOf(main).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), result);
        assertEquals("Add app|Alpha Maps+flag|Add app|", cells(main));
        assertEquals(R.drawable.ic_flag_de, flagOf(main, 1));
        ImageView icon = cell(main, 1).findViewById(R.id.item_app_launcher_icon);
        // Blue is the color given to every icon install draws, so a blue pixel shows the app's own
        // icon.
        assertEquals(Color.BLUE, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void detailSheetActions() {
        // The only saved app sits in cell 0, the one sheetAction taps.
        long id = ApplicationHelper.addApp(driver.app, "com.example.alpha", location("US", "United States"));
        final MainActivity main = driver.openMain(true);
        assertEquals(R.drawable.ic_flag_us, flagOf(main, 0));

        sheetAction(main, R.id.app_detail_change_location).performClick();
        // Index 3 is Germany; the choice is saved and the cell's flag changes at once.
        dialogList().performItemClick(null, 3, 0);
        assertEquals("DE", ApplicationHelper.getApp(driver.app, id).getCountryShort());
        assertEquals(R.drawable.ic_flag_de, flagOf(main, 0));

        sheetAction(main, R.id.app_detail_create_shortcut).performClick();
        List<Intent> broadcasts = driver.shadowApp().getBroadcastIntents();
        // The last broadcast is the shortcut just sent.
        Intent shortcut = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("Alpha Maps", shortcut.getCharSequenceExtra(Intent.EXTRA_SHORTCUT_NAME).toString());
        Bitmap icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        Bitmap flag = BitmapFactory.decodeResource(main.getResources(), R.drawable.ic_flag_de);
        // The 96 px icon keeps the app's blue up to (47, 63), while the region from (48, 64) to
        // (95, 95) holds the flag, whose first and last pixels land on that region's corners.
        assertEquals(96, icon.getWidth());
        assertEquals(Color.BLUE, icon.getPixel(47, 63));
        assertEquals(flag.getPixel(0, 0), icon.getPixel(48, 64));
        assertEquals(flag.getPixel(flag.getWidth() - 1, flag.getHeight() - 1), icon.getPixel(95, 95));
        assertEquals("Shortcut created", ShadowToast.getTextOfLatestToast());
        Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(LoadingFreeActivity.class.getName(), target.getComponent().getClassName());
        // The shortcut points at the launcher with direct set to 1 and the extras ConnectVPN later
        // receives.
        assertEquals("1 DE Germany com.example.alpha", target.getIntExtra("direct", 0) + " " + extras(target));

        sheetAction(main, R.id.app_detail_connect).performClick();
        // Connect sets the server label before ConnectVPN starts.
        assertEquals("Server: Germany", ((TextView) main.findViewById(R.id.main_vpn_server_detail)).getText().toString());
        Activity connect = driver.followTo(ConnectVPN.class);
        assertEquals("DE Germany com.example.alpha", extras(connect.getIntent()));
        // Runs services until an activity is started, which here is the chosen app opened after
        // connecting.
        AppDriver.waitFor("the app to be opened", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                driver.runStartedServices();
                return driver.shadowApp().peekNextStartedActivity() != null;
            }
        });
        assertEquals("com.example.alpha", driver.shadowApp().getNextStartedActivity().getComponent().getPackageName());
        assertEquals("Germany", ProfileManager.getLastConnectedVpn().getName());

        sheetAction(main, R.id.app_detail_delete).performClick();
        AppDriver.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Add app|Add app|Add app|", cells(main));
        assertNull(ApplicationHelper.getApp(driver.app, id));

        // A shortcut made before the delete still works: the launcher passes its extras on to
        // ConnectVPN.
        driver.launch(LoadingFreeActivity.class, target);
        assertEquals("DE Germany com.example.alpha", extras(driver.followTo(ConnectVPN.class).getIntent()));
    }

    @Test
    public void shortcutsForAVectorIconAndForAnAppRemovedSince() {
        // A GradientDrawable is not a bitmap, so the shortcut code has to draw it onto a 96 px
        // bitmap; green in that bitmap shows it did.
        GradientDrawable vector = new GradientDrawable();
        vector.setColor(Color.GREEN);
        vector.setSize(96, 96);
        ShadowPackageManager pm = shadowOf(driver.app.getPackageManager());
        pm.addDrawableResolution("com.example.zeta", 1, vector);
        ApplicationHelper.addApp(driver.app, "com.example.zeta", location("DE", "Germany"));
        MainActivity main = driver.openMain(true);
        sheetAction(main, R.id.app_detail_create_shortcut).performClick();
        List<Intent> broadcasts = driver.shadowApp().getBroadcastIntents();
        Bitmap icon = broadcasts.get(broadcasts.size() - 1).getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        assertEquals(96, icon.getWidth());
        assertEquals(Color.GREEN, icon.getPixel(10, 10));

        // Once the package is removed, create shortcut sends no broadcast.
        pm.removePackage("com.example.zeta");
        int sent = broadcasts.size();
        sheetAction(main, R.id.app_detail_create_shortcut).performClick();
        assertEquals("no shortcut for a removed app", sent, driver.shadowApp().getBroadcastIntents().size());
    }

    /** Installs another app as Android would: a 96x96 blue icon, INTERNET granted or not, a launcher activity or not. */
    private void install(String pkg, String label, boolean internet, boolean launcher) {
        ShadowPackageManager pm = shadowOf(driver.app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // Icon id 1 is the resource id that addDrawableResolution maps to the blue bitmap below.
        info.applicationInfo.icon = 1;
        if (internet) {
            // Both arrays are set only when INTERNET is granted; otherwise the package requests no
            // permission.
            info.requestedPermissions = new String[]{android.Manifest.permission.INTERNET};
            info.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        }
        pm.installPackage(info);
        Bitmap icon = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.BLUE);
        pm.addDrawableResolution(pkg, 1, new BitmapDrawable(driver.app.getResources(), icon));
        if (launcher) {
            // The MAIN and LAUNCHER filter lets launcher queries find the activity, which the
            // picker needs to list the app.
            ComponentName activity = new ComponentName(pkg, pkg + ".Main");
            pm.addActivityIfNotPresent(activity);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(activity, filter);
        }
    }

    private static View cell(MainActivity main, int position) {
        AppDriver.idle();
        // getChildAt counts attached views, so it matches the adapter position only while every
        // cell is on screen, as with three cells here.
        return ((RecyclerView) main.findViewById(R.id.main_detail_list_apps)).getChildAt(position);
    }

    /** The grid's cells as "title" (+flag when its flag shows), each ending in "|". */
    private static String cells(MainActivity main) {
        AppDriver.idle();
        RecyclerView grid = main.findViewById(R.id.main_detail_list_apps);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            text.append(((TextView) cell.findViewById(R.id.item_app_launcher_title)).getText())
                    .append(cell.findViewById(R.id.item_app_launcher_flag_layout).getVisibility() == View.VISIBLE ? "+flag|" : "|");
        }
        return text.toString();
    }

    private static int flagOf(MainActivity main, int position) {
        ImageView flag = cell(main, position).findViewById(R.id.item_app_launcher_flag);
        // Gives the resource the drawable was made from, so tests compare flags by resource
        // instead of by pixel.
        return shadowOf(flag.getDrawable()).getCreatedFromResId();
    }

    /** Taps the first cell and returns the action view of the detail sheet it opens. */
    private static View sheetAction(MainActivity main, int action) {
        cell(main, 0).performClick();
        AppDriver.idle();
        // The sheet is found among the fragments by type, and the action is looked up in its
        // dialog's views.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AppDetailDialog) {
                return ((AppDetailDialog) fragment).getDialog().findViewById(action);
            }
        }
        throw new AssertionError("no detail sheet");
    }

    private static ListView dialogList() {
        AppDriver.idle();
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private static String extras(Intent intent) {
        // A missing extra reads as null in the string, so a lost extra fails the comparison.
        return intent.getStringExtra("countryShort") + " " + intent.getStringExtra("countryLong") + " " + intent.getStringExtra("packageName");
    }

    private static LocationObject.LocationDetail location(String countryShort, String countryLong) {
        // Built from JSON through Gson, which sets only the two country fields.
        return new Gson().fromJson("{countryShort:'" + countryShort + "',countryLong:'" + countryLong + "'}",
                LocationObject.LocationDetail.class);
    }
}
