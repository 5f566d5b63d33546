/*
 * Checks that the main screen follows the VPN connection and the location choice. The location
 * dialog can be opened from the label, the change-location button or the drawer. Choosing a
 * location while connected reconnects through ConnectVPN, and main reopens the dialog when that
 * returns with RESULT_OK. Traffic read from the engine is pushed to the backend at most once a
 * minute and again at disconnect. Once the free limit is reached, a connect shortcut leads to
 * payment. connectUS, pick and backendGets carry the shared steps, and main always holds the
 * screen from the latest openMain.
 */
package com.security.supervpn.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.security.supervpn.AppDriver;
import com.security.supervpn.R;
import com.security.supervpn.backend.UserState;
import com.security.supervpn.connect.ConnectVPN;
import com.security.supervpn.connect.ConnectVPNTest;
import com.security.supervpn.connect.DisconnectVPN;
import com.security.supervpn.payment.PaymentActivity;
import com.security.supervpn.request.Links;
import com.security.supervpn.user.TrafficCount;
import com.security.supervpn.view.ArcProgress;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import de.blinkt.openvpn.core.VPNApplication;
import de.blinkt.openvpn.core.VpnStatus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VpnStateTest {
    private static final long MB = TrafficCount.MEGABYTE_TO_BYTE;
    @Rule
    public final AppDriver driver = new AppDriver();
    private MainActivity main;

    private View view(int id) {
        return main.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int image(int id) {
        // Gives the resource id the image's drawable was created from.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private void connectUS() {
        main = driver.openMain(false);
        view(R.id.main_vpn_connect).performClick();
        driver.followTo(ConnectVPN.class);
        // With no location picked, connect uses United States and waits until that connection is
        // up.
        ConnectVPNTest.waitConnected(driver, "United States");
    }

    /** Picks an entry of the location dialog on screen. */
    private void pick(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Only the position matters to the dialog's listener, so the view is null and the id is 0.
        dialog.getListView().performItemClick(null, which, 0);
        AppDriver.idle();
    }

    /** Waits until the backend holds this used traffic. */
    private void backendGets(final long used) {
        final UserState user = driver.backend.user(VPNApplication.getUUID());
        AppDriver.waitFor(used + " bytes pushed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return user.totalUse == used;
            }
        });
    }

    @Test
    public void locationDialogFromLabelButtonAndDrawerReconnectsWhileUp() {
        main = driver.openMain(false);
        view(R.id.main_vpn_server_detail).performClick();
        // Entry 1 is Canada.
        pick(1);
        assertEquals("Server: Canada", text(R.id.main_vpn_server_detail));
        assertEquals(R.drawable.ic_flag_ca, image(R.id.main_vpn_contry_flag));
        view(R.id.main_detail_change_location).performClick();
        // Entry 3 is Germany, which the connect below confirms.
        pick(3);

        view(R.id.main_vpn_connect).performClick();
        driver.followTo(ConnectVPN.class);
        ConnectVPNTest.waitConnected(driver, "Germany");
        view(R.id.drawer_server).performClick();
        // While connected, picking entry 6 (Japan) starts a reconnect activity. peek leaves that
        // activity queued for follow().
        pick(6);
        Intent reconnect = driver.shadowApp().peekNextStartedActivity();
        assertEquals("Japan", reconnect.getStringExtra(ConnectVPN.COUNTRY_LONG));
        driver.follow().findViewById(R.id.change_location).performClick();
        Dialog picked = ShadowDialog.getLatestDialog();
        // This hands main the reconnect intent with RESULT_OK as if the started activity had
        // returned, and main must then open a new location dialog.
        shadowOf(main).receiveResult(reconnect, Activity.RESULT_OK, null);
        assertNotSame("the location dialog opens again", picked, ShadowDialog.getLatestDialog());
        // Entry 0 is United States.
        pick(0);
        assertEquals("Server: United States", text(R.id.main_vpn_server_detail));
    }

    @Test
    public void mainScreenFollowsTheVpnAndDisconnects() {
        connectUS();
        // Running the pre-draw listeners applies what main defers to the next frame.
        view(R.id.main_detail_map).getViewTreeObserver().dispatchOnPreDraw(); // the next frame
        assertEquals(View.GONE, view(R.id.main_vpn_connect).getVisibility());
        assertEquals("United States", text(R.id.main_detail_location));
        assertEquals(R.drawable.background_wm_1, image(R.id.main_detail_map));
        assertEquals(View.VISIBLE, view(R.id.main_detail_map_country_position).getVisibility());

        view(R.id.main_vpn_disconnect).performClick();
        assertEquals(View.VISIBLE, view(R.id.dialog_disconnect_vpn).getVisibility());
        // The disconnect prompt carries an ad view whose first child must be visible.
        assertEquals(View.VISIBLE, ((ViewGroup) view(R.id.adview_disconnect)).getChildAt(0).getVisibility());
        view(R.id.disconnect_accept).performClick();
        Activity disconnect = driver.followTo(DisconnectVPN.class);
        AppDriver.idle();
        assertTrue(disconnect.isFinishing());
        assertEquals(View.VISIBLE, view(R.id.main_vpn_connect).getVisibility());
        assertEquals(main.getString(R.string.main_detail_localtion_not_detected), text(R.id.main_detail_location));
        assertEquals(R.drawable.background_wm_0, image(R.id.main_detail_map));
        assertEquals(View.GONE, view(R.id.main_detail_map_country_position).getVisibility());
    }

    @Test
    public void engineBytesPushedOnceAMinuteAndAtDisconnectUpToTheLimit() {
        List<String> pushes = ConnectVPNTest.requests(Links.getLinkUserData());
        connectUS();
        // 60 MB plus 40 MB is 100 MB used, which is pushed at once because no push has happened
        // yet. That leaves 650 MB and an arc of 65.
        VpnStatus.updateByteCount(60 * MB, 40 * MB);
        backendGets(100 * MB);
        AppDriver.idle();
        assertEquals("650 MB", text(R.id.main_total_traffic_left));
        assertEquals(65, ((ArcProgress) view(R.id.main_traffic_left_seekbar1)).getProgress());
        // 150 MB within the same minute is not pushed, so one push is still the count.
        VpnStatus.updateByteCount(100 * MB, 50 * MB);
        assertEquals(1, pushes.size());
        // Setting the last push time back 60 s opens the next window, so the update to 160 MB is
        // pushed.
        VPNApplication.getInstance().getPreferences().edit().putLong(TrafficCount.TAG_LAST_TIME_PUSH_TRAFFIC_USED,
                System.currentTimeMillis() - 60000).commit(); // a minute later
        VpnStatus.updateByteCount(100 * MB, 60 * MB);
        backendGets(160 * MB);
        // 170 MB within the new minute is held back and goes out only with the push at disconnect.
        VpnStatus.updateByteCount(100 * MB, 70 * MB);
        assertEquals(2, pushes.size());
        view(R.id.main_vpn_disconnect).performClick();
        view(R.id.disconnect_accept).performClick();
        driver.followTo(DisconnectVPN.class);
        backendGets(170 * MB);
        assertEquals(3, pushes.size());

        // Adding the whole free allowance puts the user at the limit, so the US shortcut opens
        // payment and finishes.
        TrafficCount.addTraffic(VPNApplication.getInstance().getUserManager().getMaxFreeTraffic());
        Activity shortcut = ConnectVPNTest.open(driver, "US", "United States");
        AppDriver.idle();
        assertEquals(PaymentActivity.class.getName(), driver.shadowApp().getNextStartedActivity().getComponent().getClassName());
        assertTrue(shortcut.isFinishing());
    }
}
