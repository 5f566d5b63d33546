/*
 * Holds shared timeouts, status codes, reward and update-state codes, and static helpers that pick
 * per-flavor values by switching on BuildConfig.FLAVOR: a UUID suffix, a fixed Base64 string and
 * the free traffic cap. Each flavor switch falls back to the eagle values for any flavor it does
 * not list, so the freevpn flavor gets the eagle suffix and string. No state is kept, and
 * getPackageName is the only helper that reads from outside, through the given Context.
 */
package com.security.supervpn.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.security.supervpn.BuildConfig;

public class Constants {

    /**
     * 10 * 60 = 600; unlike the values below it is not multiplied by 1000.
     */
    public static final int REMOTE_CONFIG_TIMEOUT = 10 * 60;
    /**
     * 30 * 1000 = 30000, the same value VPN_SERVER_TIMEOUT gets from 30 seconds in milliseconds.
     */
    static public final int USER_REQUEST_TIMEOUT = 30 * 1000;
    static public final int VPN_SERVER_TIMEOUT = (int) (30 * DateUtils.SECOND_IN_MILLIS);

    /**
     * 10 seconds in milliseconds, 10000; the cast is needed because SECOND_IN_MILLIS is a long.
     */
    static public final int AD_TIME_OUT = (int) (10 * DateUtils.SECOND_IN_MILLIS);

    static public final int REQUEST_SUCCESS = 0;

    /**
     * These strings are compared against BuildConfig.FLAVOR in the switches below, so they must
     * match the flavor names exactly.
     */
    public static final String VERSION_EAGLE_VPN = "eagle";
    public static final String VERSION_SUPERVPN = "normal";
    public static final String VERSION_SUPERVPN_PRO = "pro";
    public static final String VERSION_FREE_VPN = "freevpn";
    /**
     * Normal and pro share "_svpn", while eagle, freevpn and any other flavor get "_eagle" through
     * the fallback return.
     */
    public static String getPostFixUUID(){
        switch (BuildConfig.FLAVOR){
            case VERSION_EAGLE_VPN:
                return "_eagle";
            case VERSION_SUPERVPN:
            case VERSION_SUPERVPN_PRO:
                return "_svpn";
        }
        return "_eagle";
    }
    /**
     * Returns a fixed Base64 string per flavor; the fallback returns the same string as the eagle
     * case.
     */
    public static String getBase64Code(){
        switch (BuildConfig.FLAVOR){
            case VERSION_EAGLE_VPN: {
                return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAj2rLJzy6AwIYhuPi0JOwGkIext6uz9HfdjgVrhqZAHrX1an50baqCriivqOoXw5xAe2W7CCSkMkO1rwAPOKaE5rkCSMFsldXf/nRcv07vO8kelhHdpN9DCxmw3HC7pERZ6laMnwIUq0dt8x8DH+GlcQN8HN0+5RTA+vVWYsInUCtXHy6AzYADZzlkCRpjzzjrckBOhNNKHcOYf5bdP+7kFGB6Ucajn+KQeiHP9nGdwFrLNV7m/xnXSJNf6n/P047+2w7I7zuCwqNkQ6gFKuSvg5Bxwuy1xhq+fCiFL0kOF6vuoPyKCkNSd9aRhRwXij5VmTI7OPUZ19G3bWEBkSDPwIDAQAB";
            }
            case VERSION_SUPERVPN:{
                return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvdhWLtuQD15OO1kmPc2z7M87c4pjRbroI0G8t0iONI7EcHNzQ45T1QK7rX7hK+ocC5ShzpWWZCSYnhy2oUeskaWjHrvDjbuLu51yEUTuCWioR96XLtB1GWcRujIEVMhHHsh5hSzLrDWcESwHY0dTMYknJrhFB5fXUa6IhkP63LG1F+Qm/BfOUhODqvCHEHAlGW4bm5YGLQXTX+CFs7aY0bqSVekaceg/SWmRibIzaarAaIPHS6JmDi7YWtP/GEFyCTMsDf+Vg4hwY74VSMR23CjVHtc+FEA0XpQI3mYzuXLYmEGWnipu6IGv/xSeZ09SlIGKMcUpQuHrYMnEeDeWeQIDAQAB";
            }
            case VERSION_SUPERVPN_PRO:{
                return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAl7TZ8GwlivjfDD30bkwyIQUYogpZZRBAln5jZSU3LMgQqRa6Vd0lm8WfBHbX3JypV9t79VLOi1sM1x69+GNTDOeMbX8JafJQjzh7dKo+I9jFuRXJfKxZ0y1OFIwjKRvk7jAF8T2zh9D40BoqSdoTecw6axY3Bjh+HJljCnWYcTu57UOKrq6enbB1AcRRvh9uQFtXu81+eohrAO5+YZGH24R//DdJdhXnoRPQKwl3uYxud76FL3fPvvFoDbVG/Q0nVm0zk44TZ7NYbp7tnPJZhSR0Qa7kmJhHQntVqUIi6MCTcNoKmE9ejrwQzlaBXu/daYK/Jp4ke/QXA7SbH4fdhQIDAQAB";
            }

        }
        return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAj2rLJzy6AwIYhuPi0JOwGkIext6uz9HfdjgVrhqZAHrX1an50baqCriivqOoXw5xAe2W7CCSkMkO1rwAPOKaE5rkCSMFsldXf/nRcv07vO8kelhHdpN9DCxmw3HC7pERZ6laMnwIUq0dt8x8DH+GlcQN8HN0+5RTA+vVWYsInUCtXHy6AzYADZzlkCRpjzzjrckBOhNNKHcOYf5bdP+7kFGB6Ucajn+KQeiHP9nGdwFrLNV7m/xnXSJNf6n/P047+2w7I7zuCwqNkQ6gFKuSvg5Bxwuy1xhq+fCiFL0kOF6vuoPyKCkNSd9aRhRwXij5VmTI7OPUZ19G3bWEBkSDPwIDAQAB";
    }
    /**
     * Returns the application's package name, or an empty string if the lookup throws, for example
     * when context is null.
     */
    public static String getPackageName(Context context){
        try{
            return context.getApplicationContext().getPackageName();
        }catch (Exception ignored){
        }
        return "";
    }
    /**
     * 250 * 1024 * 1024 = 262,144,000 bytes and 750 * 1024 * 1024 = 786,432,000 bytes; both
     * products are computed in int and fit below Integer.MAX_VALUE before widening to long.
     */
    private static final long MAX_FREE_TRAFFIC_250MB = 250 * 1024 * 1024;
    private static final long MAX_FREE_TRAFFIC_750MB = 750 * 1024 * 1024;

    /**
     * Normal and pro get 250 MB; eagle, freevpn and anything else get 750 MB.
     */
    public static long getMaxFreeTraffic(){
        switch (BuildConfig.FLAVOR){
            case VERSION_SUPERVPN:
            case VERSION_SUPERVPN_PRO:
                return MAX_FREE_TRAFFIC_250MB;
            case VERSION_EAGLE_VPN:
            default:
                return MAX_FREE_TRAFFIC_750MB;
        }
    }
    /**
     * Matched against RewardDetail.getType() in NetworkUtils.rewardedVideo, where only
     * REWARDED_TYPE_FREE_MB triggers a traffic update.
     */
    public static final int REWARDED_TYPE_FREE_MB = 1;
    public static final int REWARDED_TYPE_CODE = 2;

    public static final int NEED_UPDATE_APP_NONE = 0;
    public static final int NEED_UPDATE_APP_DONT_KNOW = 1;
    public static final int NEED_UPDATE_APP_SHOULD = 2;
    public static final int NEED_UPDATE_APP_MUST = 3;

}
