package com.security.supervpn.database;

import java.util.ArrayList;

/**
 * The profile answer (getProfile): error 0 on success, then the profile of the asked country.
 */
public class VPNObject {
    private int error;
    private String message;
    private ArrayList<VPNData> data;

    public int getError() {
        return error;
    }

    public ArrayList<VPNData> getData() {
        return data;
    }

    /**
     * One group of profiles.
     */
    public static class VPNData {
        private ArrayList<VPNDetail> data;

        public ArrayList<VPNDetail> getData() {
            return data;
        }
    }

    /**
     * One server's OpenVPN profile, AES-encrypted (see AESCrypt), with its country.
     */
    public static class VPNDetail {
        private String countryShort;
        private String countryLong;
        private String openVpnConfigDataBase64;

        public String getCountryLong() {
            return countryLong;
        }

        public String getOpenVpnConfigDataBase64() {
            return openVpnConfigDataBase64;
        }
    }
}
