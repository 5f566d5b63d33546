/*
 * Builds the server URLs that the request classes use as roots. The three profile-style getters
 * pick a host and a path by comparing the fixed CONFIG_TYPE, ignoring case, against the version
 * constants in Constants, in the order normal, pro, eagle. When none matches, they fall back to
 * the free-VPN paths. The other getters ignore CONFIG_TYPE and use DOMAIN_NORMAL with a fixed
 * /vpn/api/v1 path. Every URL ends in '?', so RequestLink.build can append its query string
 * directly.
 */
package com.security.supervpn.request;

import com.security.supervpn.util.Constants;

public class Links {
    /**
     * Fixed selector for the branches below; its value is also the first path segment of the
     * fallback list and profile URLs.
     */
    private static final String CONFIG_TYPE = "freevpn";

    /**
     * The eagle and free-VPN hosts hold the same string, as do the normal and pro hosts, so those
     * variant pairs differ only by path.
     */
    private static final String DOMAIN_EAGLE = "http://203.0.113.10";
    private static final String DOMAIN_FREEVPN = "http://203.0.113.10";

    private static final String DOMAIN_NORMAL = "http://203.0.113.20";
    private static final String DOMAIN_PRO = "http://203.0.113.20";

    public static String getLinkUserData() {
        String link;
        if (CONFIG_TYPE.equalsIgnoreCase(Constants.VERSION_SUPERVPN)) {
            link = DOMAIN_NORMAL + "/" + "superplus" + "/api/openApp?";
        } else if (CONFIG_TYPE.equalsIgnoreCase(Constants.VERSION_SUPERVPN_PRO)) {
            link = DOMAIN_PRO + "/" + "superpro" + "/api/openApp?";
        } else if (CONFIG_TYPE.equalsIgnoreCase(Constants.VERSION_EAGLE_VPN)) {
            link = DOMAIN_EAGLE + "/" + "appmaster" + "/api/userProfile?";
        } else {
            // This fallback is the bare host root plus '?'. The other two fallbacks carry a
            // CONFIG_TYPE path segment.
            link = DOMAIN_FREEVPN + "/?";
        }

        return link;
    }

    public static String getLinkListLocation() {
        String link;
        if (CONFIG_TYPE.equalsIgnoreCase(Constants.VERSION_SUPERVPN)) {
            link = DOMAIN_NORMAL + "/" + "superplus" + "/api/listServer?";
        } else if (CONFIG_TYPE.equalsIgnoreCase(Constants.VERSION_SUPERVPN_PRO)) {
            link = DOMAIN_PRO + "/" + "superpro" + "/api/listServer?";
        } else if (CONFIG_TYPE.equalsIgnoreCase(Constants.VERSION_EAGLE_VPN)) {
            link = DOMAIN_EAGLE + "/" + "appmaster" + "/api/listCountry?";
        } else {
            // With CONFIG_TYPE "freevpn", this gives DOMAIN_FREEVPN + "/freevpn/api/listServer?".
            link = DOMAIN_FREEVPN + "/" + CONFIG_TYPE + "/api/listServer?";
        }
        return link;
    }

    public static String getLinkProfile() {
        String link;

        if (CONFIG_TYPE.equalsIgnoreCase(Constants.VERSION_SUPERVPN)) {
            link = DOMAIN_NORMAL + "/" + "superplus" + "/api/getProfile?";
        } else if (CONFIG_TYPE.equalsIgnoreCase(Constants.VERSION_SUPERVPN_PRO)) {
            link = DOMAIN_PRO + "/" + "superpro" + "/api/getProfile?";
        } else if (CONFIG_TYPE.equalsIgnoreCase(Constants.VERSION_EAGLE_VPN)) {
            link = DOMAIN_EAGLE + "/" + "appmaster" + "/api/vpnProfile?";
        } else {
        link = DOMAIN_FREEVPN + "/" + CONFIG_TYPE + "/api/getProfile?";
        }
        return link;
    }
    /**
     * This getter and the ones below never consult CONFIG_TYPE.
     */
    public static String getLinkFeedback() {
        return DOMAIN_NORMAL + "/vpn/api/v1/feedback?";
    }

    public static String getLinkNotifications() {
        return DOMAIN_NORMAL + "/vpn/api/v1/notify?";
    }

    public static String getLinkRewardedVideo() {
        return DOMAIN_NORMAL + "/vpn/api/v1/reward?";
    }

    public static String getLinkReferer() {
        return DOMAIN_NORMAL + "/vpn/api/v1/referer?";

    }

    public static String getLinkReportVPNServer() {
        return DOMAIN_NORMAL + "/vpn/api/v1/reportserver?";
    }

    public static String getLinkRequestSaleCode() {
        return DOMAIN_NORMAL + "/vpn/api/v1/promotion?";
    }
}
