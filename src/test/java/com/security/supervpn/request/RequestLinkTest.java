package com.security.supervpn.request;

import com.android.volley.VolleyError;
import com.security.supervpn.AppDriver;
import com.security.supervpn.BuildConfig;
import com.security.supervpn.crypto.AESCrypt;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import de.blinkt.openvpn.core.VPNApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RequestLinkTest {
    @Rule
    public final AppDriver driver = new AppDriver();

    @Test
    public void anEncryptedGetLinkCarriesOnlyDataAndPackageNameAndTheBackendReadsEveryParam() throws Exception {
        RequestLink link = new RequestLink(Links.getLinkReportVPNServer()).put("country", "de").put("ip", "10.1.2.3");
        assertSame(link, link.buildEncrypt());
        String data = link.getParams("data");
        link.buildEncrypt();
        assertEquals("a second call keeps the data", data, link.getParams("data"));
        assertEquals(new HashSet<>(Arrays.asList("data", "packageName")), link.getParams().keySet());
        String packageName = "packageName=com\\.security\\.supervpn";
        assertTrue(link.build(), link.build().matches("http://203\\.0\\.113\\.20/vpn/api/v1/reportserver\\?"
                + "(data=[\\w-]+&" + packageName + "|" + packageName + "&data=[\\w-]+)"));

        Map<String, String> plain = new HashMap<>();
        for (String pair : AESCrypt.decrypt(driver.app, data).split("&")) {
            plain.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        String uuid = VPNApplication.getUUID();
        Map<String, String> expected = new HashMap<>();
        expected.put("uuid", uuid);
        expected.put("packageName", "com.security.supervpn");
        expected.put("devicedetail", VPNApplication.getDeviceDetail());
        expected.put("appversion", String.valueOf(BuildConfig.VERSION_CODE));
        expected.put("country", "de");
        expected.put("ip", "10.1.2.3");
        assertEquals(expected, plain);

        final String[] answer = new String[1];
        RequestStringGet.newRequest(link, false, "report", new RequestListener() {
            @Override
            public void requestStart(String tag) {
            }

            @Override
            public void requestSuccess(String tag, String data) {
                answer[0] = data;
            }

            @Override
            public void requestFail(String tag, VolleyError volleyError) {
                answer[0] = volleyError.toString();
            }
        }).request();
        AppDriver.waitFor("the answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        List<String> reports = driver.backend.user(uuid).reports;
        assertEquals(answer[0], Collections.singletonList("de 10.1.2.3"), reports);
    }
}
