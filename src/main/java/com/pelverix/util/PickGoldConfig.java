package com.pelverix.util;

import java.io.Serializable;
import java.util.Map;

/**
 * How coins are picked up: the chance in percent of each coin amount (amount -> percent), the
 * interval between pickups in ms, the most pickups, and when this config was saved.
 */
public class PickGoldConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<String, Integer> numRates;
    private int interval;
    private int maxCount;
    private long timestamp;

    public PickGoldConfig(Map<String, Integer> numRates, int interval, int maxCount, long timestamp) {
        this.numRates = numRates;
        this.interval = interval;
        this.maxCount = maxCount;
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
