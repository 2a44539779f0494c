// Stand-in for the renamed Aurora IMUI chat views (com.cq.lanniser.imui, not served): date labels.
package com.cq.lanniser.imui.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /** A "yyyy-MM-dd HH:mm:ss" date as "HH:mm" today, "昨天 HH:mm", "MM-dd HH:mm" this year, else "yyyy-MM-dd". */
    public static String getTimeFromDate(String date) {
        if (date == null) {
            return "";
        }
        Date parsed;
        try {
            parsed = new SimpleDateFormat(date.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm", Locale.CHINA).parse(date);
        } catch (ParseException e) {
            return date;
        }
        Calendar then = Calendar.getInstance();
        then.setTime(parsed);
        Calendar now = Calendar.getInstance();
        String pattern;
        if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd";
        } else {
            int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
            pattern = days == 0 ? "HH:mm" : days == 1 ? "昨天 HH:mm" : "MM-dd HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(parsed);
    }

    /** True when more than days days have passed since time (epoch milliseconds). */
    public static boolean isExceedDays(long time, int days) {
        return System.currentTimeMillis() - time > days * DAY_MILLIS;
    }
}
