package com.pelverix.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Times of notes for display. */
public class TimeUtil {

    /** yyyy-MM-dd HH:mm. */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }
}
