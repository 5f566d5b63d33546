package com.security.supervpn.database;

import com.google.gson.Gson;
import com.security.supervpn.AppDriver;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ApplicationHelperTest {
    @Rule
    public final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
    }

    @Test
    public void addGetUpdateAndRemoveByIdAndMissingId() {
        long a = ApplicationHelper.addApp(driver.app, "com.example.a", location("US", "United States"));
        long b = ApplicationHelper.addApp(driver.app, "com.example.b", location("JP", "Japan"));
        long c = ApplicationHelper.addApp(driver.app, "com.example.c", location("SG", "Singapore"));
        assertEquals(b + " com.example.b JP Japan", text(ApplicationHelper.getApp(driver.app, b)));

        ApplicationObject changed = ApplicationHelper.getApp(driver.app, b);
        changed.setCountryShort("DE");
        changed.setCountryLong("Germany");
        ApplicationHelper.updateApp(driver.app, changed);
        ApplicationHelper.removeApp(driver.app, a);

        ArrayList<ApplicationObject> apps = ApplicationHelper.getListApp(driver.app);
        assertEquals(2, apps.size());
        assertEquals(b + " com.example.b DE Germany", text(apps.get(0)));
        assertEquals(c + " com.example.c SG Singapore", text(apps.get(1)));
        assertNull(ApplicationHelper.getApp(driver.app, a));
        assertNull(ApplicationHelper.getApp(driver.app, 0));
    }

    private static String text(ApplicationObject app) {
        return app.getId() + " " + app.getPackageName() + " " + app.getCountryShort() + " " + app.getCountryLong();
    }

    private static LocationObject.LocationDetail location(String countryShort, String countryLong) {
        return new Gson().fromJson("{countryShort:'" + countryShort + "',countryLong:'" + countryLong + "'}",
                LocationObject.LocationDetail.class);
    }
}
