/*
 * Cuts a millisecond timestamp back to the start of its calendar day in the device's default time
 * zone, using a new Calendar on each call.
 */
package com.mx.util;

import java.util.Calendar;

/**
 * Calendar day arithmetic in the default time zone.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /** Midnight at the start of the local day that holds time, in milliseconds. */
    public static long getDayStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Example: 14:35:20.500 on some day becomes 00:00:00.000 on that same local day. The epoch
        // value that results depends on the default time zone.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
