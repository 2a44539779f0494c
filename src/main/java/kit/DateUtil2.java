package kit;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Dates as text and back. */
public class DateUtil2 {

    public static final String DAY = "yyyy-MM-dd";

    /** The day of the time, yyyy-MM-dd. */
    public static String formatDate(long millis) {
        return formatDate(millis, DAY);
    }

    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** The midnight that starts the day the text names (yyyy-MM-dd, any time after it ignored). */
    public static long getMillonsByDateStr(String date) {
        return getMillonsByDateStr(date, DAY);
    }

    /** @throws IllegalArgumentException when the text does not match the pattern */
    public static long getMillonsByDateStr(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
        } catch (Exception e) {
            throw new IllegalArgumentException("date [" + date + "] does not match " + pattern, e);
        }
    }

    public static boolean isSameDayTime(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }
}
