package com.security.supervpn;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.security.supervpn.core.MainActivity;
import com.security.supervpn.loadingfree.LoadingFreeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


/**
 * The start: runs the app from its launcher as a user would, with the backend stand-in, prints what
 * the main screen shows and saves a picture of each screen under target/screens. Its name keeps the
 * plain test run from picking it up; run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Rule
    public final AppDriver driver = new AppDriver();

    @Test
    public void start() throws Exception {
        LoadingFreeActivity launcher = driver.launch(LoadingFreeActivity.class, new Intent());
        System.out.println("tutorial: " + AppDriver.snap(launcher, "1-tutorial"));
        launcher.findViewById(R.id.tutorial_button_freeuser).performClick();
        AppDriver.idle();
        System.out.println("loading: " + AppDriver.snap(launcher, "2-loading"));
        MainActivity main = AppDriver.loaded(driver.followTo(MainActivity.class));
        System.out.println("main screen: " + AppDriver.snap(main, "3-main"));
        print(main, "server", R.id.main_vpn_server_detail);
        print(main, "traffic left", R.id.main_total_traffic_left);
        print(main, "destination", R.id.main_vpn_connect_destination);
        print(main, "location", R.id.main_detail_location);
        print(main, "connect button", R.id.main_vpn_connect);
        System.out.println("connect enabled: " + main.findViewById(R.id.main_vpn_connect).isEnabled());
    }

    private static void print(Activity activity, String label, int id) {
        System.out.println(label + ": " + ((TextView) activity.findViewById(id)).getText());
    }
}
