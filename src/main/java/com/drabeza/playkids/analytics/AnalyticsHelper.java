/*
 * Turns elapsed time into a minute count clamped to a day, and booleans into "True"/"False"
 * strings, for analytics event values.
 */
package com.drabeza.playkids.analytics;

import java.util.Date;

public class AnalyticsHelper {
    
    public static Float deltaTimeInMinutes(Date begin) {
        
        Date end = new Date();
        long delta = end.getTime() - begin.getTime();
        // Integer division drops leftover milliseconds, so 1999 ms counts as 1 s.
        long timeInSeconds = delta/1000;       //ms -> s
        Float timeInMinutes = AnalyticsHelper.convertSecondsToMinutes(timeInSeconds);

        return timeInMinutes;
    }

    public static Float convertSecondsToMinutes(long timeInSeconds) {

        // Ignora tempos negativos ou tempos > 24h
        timeInSeconds = Math.min(Math.max(timeInSeconds, 0), 24*60*60);

        Float timeInMinutes = timeInSeconds / 60f;

        return timeInMinutes;
    }

    public static String toString(boolean bool) {
        return (bool) ? "True" : "False";
    }

    
}
