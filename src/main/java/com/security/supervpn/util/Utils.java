package com.security.supervpn.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Device and package facts sent to the backend or shown to the user.
 */
public class Utils {
    /**
     * The user's two-letter country code in lower case: the SIM's country, else the mobile
     * network's, else the default locale's (which may be empty). Never null.
     */
    public static String getUserCountry(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            String simCountry = telephonyManager.getSimCountryIso();
            if (!StringUtils.isEmpty(simCountry)) {
                return simCountry.toLowerCase(Locale.US);
            }
            String networkCountry = telephonyManager.getNetworkCountryIso();
            if (!StringUtils.isEmpty(networkCountry)) {
                return networkCountry.toLowerCase(Locale.US);
            }
        }
        return Locale.getDefault().getCountry().toLowerCase(Locale.US);
    }

    /**
     * The installed versionName of this app, or "" when the package cannot be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
