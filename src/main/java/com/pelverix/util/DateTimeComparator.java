/*
 * Sorts Message2 objects newest first by their date-time string. Null messages go last, and
 * messages with an empty date-time go after the dated ones.
 */
package com.pelverix.util;

import com.pelverix.model.Message2;

import java.util.Comparator;

import kit.StringUtil;

/**
 * 时间降序排列
 */
public class DateTimeComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareDateTime((Message2)o1,(Message2)o2);
    }

    public int compareDateTime(Message2 o1, Message2 o2) {
        if(o1==null){
            return o2==null?0:1;
        }

        if(o2==null){
            return -1;
        }
        if(StringUtil.isEmpty(o1.getDateTime())){
            return StringUtil.isEmpty(o2.getDateTime())?0:1;
        }

        if(StringUtil.isEmpty(o2.getDateTime())){
            return -1;
        }

        // The arguments are swapped to give descending order. Plain string order matches time
        // order only when every value uses the same fixed-width format.
        return o2.getDateTime().compareTo(o1.getDateTime());
    }
}
