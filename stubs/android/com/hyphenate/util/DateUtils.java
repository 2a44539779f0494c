// Stand-in for the Hyphenate IM SDK (io.hyphenate:hyphenate-chat, which needs native libraries): chat time labels.
package com.hyphenate.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /** "HH:mm" today, "昨天 HH:mm" yesterday, "M月d日 HH:mm" this year, else with the year. */
    public static String getTimestampString(Date date) {
        return format(date, "yyyy年M月d日 HH:mm", "M月d日 HH:mm");
    }

    /** "HH:mm" today, "昨天 HH:mm" yesterday, else thisYear or otherYear (the IMUI stand-in's DateUtil labels by it too). */
    public static String format(Date date, String otherYear, String thisYear) {
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();
        String pattern;
        if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            pattern = otherYear;
        } else {
            int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
            pattern = days == 0 ? "HH:mm" : days == 1 ? "昨天 HH:mm" : thisYear;
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
