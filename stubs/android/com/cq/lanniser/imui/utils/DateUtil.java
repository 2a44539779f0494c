// Stand-in for the renamed Aurora IMUI chat views (com.cq.lanniser.imui, not served): date labels.
package com.cq.lanniser.imui.utils;

import com.hyphenate.util.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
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
        return DateUtils.format(parsed, "yyyy-MM-dd", "MM-dd HH:mm");
    }

    /** True when more than days days have passed since time (epoch milliseconds). */
    public static boolean isExceedDays(long time, int days) {
        return System.currentTimeMillis() - time > days * DAY_MILLIS;
    }
}
