/*
 * Formats millisecond times and reads the current time in seconds.
 */
package com.norveren.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * A time in milliseconds as local "yyyy-MM-dd HH:mm".
     */
    public static String formatTime(long millis) {
        // A new SimpleDateFormat is made for each call, because one instance must not be shared
        // across threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Now, in seconds since the epoch.
     */
    public static long currentTimestamp() {
        // Integer division drops the leftover milliseconds: 1,999 ms gives 1.
        return System.currentTimeMillis() / 1000;
    }
}
