package com.security.supervpn.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.security.supervpn.R;
import com.security.supervpn.core.AppTracker;

import de.blinkt.openvpn.core.VPNApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FacebookUtil {
    public static String getFacebookPageURL(Context context) {
        String FACEBOOK_URL = context.getString(R.string.facebook_page_url);
        String FACEBOOK_PAGE_ID = context.getString(R.string.facebook_page_id);
        PackageManager packageManager = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so reaching
            // the next line means it is installed.
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            return "fb://page/" + FACEBOOK_PAGE_ID;

        } catch (PackageManager.NameNotFoundException e) {
            return FACEBOOK_URL;
        }
    }

    public static void inviteFriend(Activity activity){
        String message = "https://fb.me/YOUR_APP_LINK_ID?referral=" + VPNApplication.getUUID();
        try{
            // Any failure here, such as a null telephony service, is logged with its stack trace
            // instead of being thrown.
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            String iso_country = tm.getSimCountryIso();
        }catch (Exception e){
            AppTracker.log("FacebookUtil", Log.getStackTraceString(e));
        }
    }

    public static void getHashKey(Context context){
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    "com.security.supervpn",
                    PackageManager.GET_SIGNATURES);
            // One digest is made per signature, so several signing certificates give several
            // KeyHash lines; lookup or algorithm failures end silently.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                AppTracker.log("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }
}
