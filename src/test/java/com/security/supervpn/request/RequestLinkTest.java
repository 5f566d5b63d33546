/*
 * Robolectric test of RequestLink's encrypted GET form. buildEncrypt returns the same link, leaves
 * only data and packageName as query parameters, and keeps data unchanged on a second call. The
 * data value is decrypted with AESCrypt and split into pairs to check that every parameter sits
 * inside it, the default ones and the feedback value alike. The plain build of the server-list
 * link is checked only for its prefix.
 */
package com.security.supervpn.request;

import com.security.supervpn.AppDriver;
import com.security.supervpn.BuildConfig;
import com.security.supervpn.crypto.AESCrypt;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import de.blinkt.openvpn.core.VPNApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RequestLinkTest {
    @Rule
    public final AppDriver driver = new AppDriver();

    @Test
    public void anEncryptedGetLinkCarriesOnlyDataAndPackageNameWithEveryParamInside() throws Exception {
        RequestLink link = new RequestLink(Links.getLinkFeedback()).put("feedback", RequestLink.parse("fast & cheap"));
        assertSame(link, link.buildEncrypt());
        String data = link.getParams("data");
        link.buildEncrypt();
        assertEquals("a second call keeps the data", data, link.getParams("data"));
        assertEquals(new HashSet<>(Arrays.asList("data", "packageName")), link.getParams().keySet());
        String packageName = "packageName=com\\.security\\.supervpn";
        // The pattern accepts either order of the two parameters and lets data hold only word
        // characters and hyphens. The encrypted value must therefore appear in the URL without any
        // escaping.
        assertTrue(link.build(), link.build().matches("http://203\\.0\\.113\\.20/vpn/api/v1/feedback\\?"
                + "(data=[\\w-]+&" + packageName + "|" + packageName + "&data=[\\w-]+)"));

        Map<String, String> plain = new HashMap<>();
        // Each pair is split at its first equals sign. The expected feedback value is
        // form-encoded, so "fast & cheap" must arrive as fast+%26+cheap inside the decrypted data.
        for (String pair : AESCrypt.decrypt(driver.app, data).split("&")) {
            plain.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        Map<String, String> expected = new HashMap<>();
        expected.put("uuid", VPNApplication.getUUID());
        expected.put("packageName", "com.security.supervpn");
        expected.put("devicedetail", VPNApplication.getDeviceDetail());
        expected.put("appversion", String.valueOf(BuildConfig.VERSION_CODE));
        expected.put("feedback", "fast+%26+cheap");
        assertEquals(expected, plain);
        assertTrue(new RequestLink(Links.getLinkListLocation()).build().startsWith("http://203.0.113.10/freevpn/api/listServer?"));
    }
}
