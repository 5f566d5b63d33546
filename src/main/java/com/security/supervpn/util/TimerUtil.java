/*
 * Adds up elapsed wall-clock time across pauses and resumes, and separately computes the days left
 * until the user's expire time.
 */
package com.security.supervpn.util;

import android.text.format.DateUtils;

import com.security.supervpn.user.UserManager;

public class TimerUtil {

    private long sumTime = 0;
    private long lastCheckTime;

    public void startCheck(){
        lastCheckTime = System.currentTimeMillis();
    }

    /**
     * Adds the span since the last start to sumTime and zeroes lastCheckTime, so resumeCheck must
     * run before the next stopCheck or pauseCheck, which would otherwise measure from 0.
     */
    public void pauseCheck(){
        sumTime += stopCheck();
        lastCheckTime = 0;
    }

    public void resumeCheck(){
        startCheck();
    }

    public long stopCheck(){
        long breakTime = System.currentTimeMillis() - lastCheckTime;
        return breakTime;
    }

    /**
     * Holds only spans already ended by pauseCheck; a span still running is not included.
     */
    public long totalTime(){
        return sumTime;
    }

    public static int daysLeft(UserManager userManager){
        long missTime = System.currentTimeMillis() - userManager.getLastUserDataValidTime();
        long timeLeft;
        try {
            timeLeft = userManager.getUserDetail().getExpireTime() - userManager.getUserDetail().getCurrentTime();
        }catch (Exception e){
            timeLeft = 0;
        }
        // Subtracting the time since the user data was last valid ages the server's figure
        // locally. For example, 3 days left with 12 hours passed gives 2.5 days, which rounds up
        // to 3; results below 1, including those from the error fallback of 0, become 1.
        timeLeft -= missTime;
        int days = (int) Math.ceil(timeLeft / (1.0F * DateUtils.DAY_IN_MILLIS));
        if(days < 1) days = 1;
        return days;
    }
}
