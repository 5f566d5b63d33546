/*
 * Checks the server label and flag on the main screen. Without a saved location they show United
 * States, and they show the last connected location once one is saved. When loading fails, the
 * label shows a failure text with a refresh icon, connect stays disabled, and clicking the label
 * retries until a good answer arrives. assertShows checks the label text together with the
 * resource the flag drawable was created from.
 */
package com.security.supervpn.core;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.security.supervpn.AppDriver;
import com.security.supervpn.R;
import com.security.supervpn.backend.BackendServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.concurrent.Callable;

import de.blinkt.openvpn.core.VPNApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerListTest {
    @Rule
    public final AppDriver driver = new AppDriver();

    @Test
    public void theMainScreenShowsTheLastConnectedLocationElseTheFirst() {
        assertShows(AppDriver.loaded(driver.launch(MainActivity.class, new Intent())), "Server: United States", R.drawable.ic_flag_us);
        VPNApplication.getInstance().getUserManager().setLastConnectedLocation("DE", "Germany");
        assertShows(AppDriver.loaded(driver.launch(MainActivity.class, new Intent())), "Server: Germany", R.drawable.ic_flag_de);
    }

    @Test
    public void aFailedLoadKeepsConnectDisabledAndTheLabelRetries() throws IOException {
        // With the backend stopped, loading fails.
        driver.backend.stop();
        final MainActivity main = driver.launch(MainActivity.class, new Intent());
        final String failed = main.getString(R.string.my_main_activity_config_loadfail);
        Callable<Boolean> failedShows = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return failed.equals(label(main).getText().toString());
            }
        };
        AppDriver.waitFor("the load to fail", failedShows);
        assertShows(main, failed, R.drawable.ic_refresh_white_24dp);
        assertFalse(main.findViewById(R.id.main_vpn_connect).isEnabled());

        // The restarted backend can listen on another port, so the JVM's http.proxyPort is pointed
        // at it for the app's requests to reach it.
        driver.backend = BackendServer.start();
        System.setProperty("http.proxyPort", String.valueOf(driver.backend.getPort()));
        // A well-formed reply with error 1 must also count as a failed load.
        driver.backend.errorPage = "{\"error\":1,\"data\":\"Service unavailable\"}";
        label(main).performClick();
        AppDriver.waitFor("an answer of another shape to fail", failedShows);
        // Clearing the error page lets the next retry succeed.
        driver.backend.errorPage = null;
        label(main).performClick();
        assertShows(AppDriver.loaded(main), "Server: United States", R.drawable.ic_flag_us);
    }

    private static TextView label(MainActivity main) {
        return (TextView) main.findViewById(R.id.main_vpn_server_detail);
    }

    private static void assertShows(MainActivity main, String label, int flag) {
        assertEquals(label, label(main).getText().toString());
        ImageView image = (ImageView) main.findViewById(R.id.main_vpn_contry_flag);
        // getCreatedFromResId identifies which drawable resource the flag was built from.
        assertEquals(flag, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
