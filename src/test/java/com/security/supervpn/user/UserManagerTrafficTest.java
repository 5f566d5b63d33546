package com.security.supervpn.user;

import com.security.supervpn.AppDriver;
import com.security.supervpn.database.user.UserDetail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import de.blinkt.openvpn.core.VPNApplication;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTrafficTest {
    private static final long MB = TrafficCount.MEGABYTE_TO_BYTE;
    @Rule
    public final AppDriver driver = new AppDriver();

    @Test
    public void serverTotalsReplaceTheLocalCount() {
        UserManager userManager = VPNApplication.getInstance().getUserManager();
        assertEquals("750 MB until the server says", 750 * MB, userManager.getMaxFreeTraffic());
        assertEquals(6 * MB, TrafficCount.addTraffic(6 * MB));

        UserDetail detail = new UserDetail();
        detail.setTotalUse(200 * MB);
        detail.setTotalFreeTraffic(850 * MB);
        userManager.onFetchDataCompleted(detail);
        assertEquals(200 * MB, TrafficCount.getTraffic());
        assertEquals(850 * MB, userManager.getMaxFreeTraffic());

        TrafficCount.addTraffic(MB);
        detail.setTotalUse(150 * MB);
        detail.setTotalFreeTraffic(950 * MB);
        userManager.refreshTraffic();
        assertEquals(150 * MB, TrafficCount.getTraffic());
        assertEquals(950 * MB, userManager.getMaxFreeTraffic());
    }
}
