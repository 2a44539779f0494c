// Stands in for the maker's core SDK class com.core.sdk.ui.date.DateUtil.
package com.core.sdk.ui.date;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtil {

    private DateUtil() {
    }

    /** The time as yyyy-MM-dd HH:mm:ss. */
    public static String getDateStr(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }
}
