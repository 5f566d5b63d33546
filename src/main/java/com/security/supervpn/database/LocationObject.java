package com.security.supervpn.database;

import java.util.ArrayList;

/**
 * The server list answer (listServer): error 0 on success, then groups of served locations.
 */
public class LocationObject {
    private int error;
    private String message;
    private ArrayList<LocationData> data;

    public int getError() {
        return error;
    }

    public ArrayList<LocationData> getData() {
        return data;
    }

    /**
     * One group of locations.
     */
    public static class LocationData {
        private ArrayList<LocationDetail> data;

        public ArrayList<LocationDetail> getData() {
            return data;
        }
    }

    /**
     * One served location: its country code (e.g. "US") and country name.
     */
    public static class LocationDetail {
        private String countryShort;
        private String countryLong;

        public String getCountryShort() {
            return countryShort;
        }

        public String getCountryLong() {
            return countryLong;
        }
    }
}
