/*
 * Records a millisecond wall-clock time; getNewInstance stamps System.currentTimeMillis at the
 * moment of the call.
 */
package com.pelverix.model;

import java.io.Serializable;

public class TimeStamp implements Serializable {

    private static final long serialVersionUID = 1L;

    private long time;

    public void setTime(long time) {
        this.time = time;
    }

    public static TimeStamp getNewInstance() {
        TimeStamp timeStamp = new TimeStamp();
        timeStamp.setTime(System.currentTimeMillis());
        return timeStamp;
    }
}
