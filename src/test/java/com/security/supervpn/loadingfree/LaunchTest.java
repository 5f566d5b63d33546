package com.security.supervpn.loadingfree;

import android.content.Intent;
import android.view.View;

import com.security.supervpn.AppDriver;
import com.security.supervpn.R;
import com.security.supervpn.core.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private AppDriver driver;

    @Before
    public void setUp() throws IOException {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void firstLaunchShowsTheTutorialAndLaterLaunchesGoStraightToMain() {
        LoadingFreeActivity first = driver.launch(LoadingFreeActivity.class, new Intent());
        View freeUser = first.findViewById(R.id.tutorial_button_freeuser);
        assertNotNull(freeUser);
        freeUser.performClick();
        assertNotNull(driver.followTo(MainActivity.class));
        assertTrue(first.isFinishing());

        LoadingFreeActivity later = driver.launch(LoadingFreeActivity.class, new Intent());
        assertNull(later.findViewById(R.id.tutorial_button_freeuser));
        assertNotNull(driver.followTo(MainActivity.class));
        assertTrue(later.isFinishing());
    }
}
