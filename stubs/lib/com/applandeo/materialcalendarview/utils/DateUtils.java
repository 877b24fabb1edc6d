// Replacement for Applandeo Material-Calendar-View's DateUtils: today at midnight and same-day checks.
package com.applandeo.materialcalendarview.utils;

import java.util.Calendar;

public final class DateUtils {

    private DateUtils() {
    }

    /** Today with the time of day cleared. */
    public static Calendar getCalendar() {
        return midnight(Calendar.getInstance());
    }

    /** A copy of the given day with the time of day cleared. */
    public static Calendar midnight(Calendar day) {
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    public static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
