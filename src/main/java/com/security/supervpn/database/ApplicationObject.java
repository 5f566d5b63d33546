/*
 * Holds one saved-app row in memory. Id and package name are fixed at construction, while the
 * country fields can be changed and written back through ApplicationHelper.updateApp, which saves
 * only those two fields under getId. Being Serializable, it can be passed as an Intent extra.
 */
package com.security.supervpn.database;

import java.io.Serializable;

/**
 * A saved app that is opened through the VPN of its chosen location (one row of ApplicationHelper).
 */
public class ApplicationObject implements Serializable {
    private long id;
    private String packageName;
    private String countryShort;
    private String countryLong;

    public ApplicationObject(long id, String packageName, String countryShort, String countryLong) {
        this.id = id;
        this.packageName = packageName;
        this.countryShort = countryShort;
        this.countryLong = countryLong;
    }

    public long getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getCountryShort() {
        return countryShort;
    }

    public void setCountryShort(String countryShort) {
        this.countryShort = countryShort;
    }

    public String getCountryLong() {
        return countryLong;
    }

    public void setCountryLong(String countryLong) {
        this.countryLong = countryLong;
    }
}
