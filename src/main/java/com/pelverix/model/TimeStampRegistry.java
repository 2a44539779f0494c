/*
 * Process-wide registry keeping the latest TimeStamp per page key, created the first time
 * getInstance loads InstanceHolder.
 */
package com.pelverix.model;

import app.stat.PageKey;

import java.util.HashMap;
import java.util.Map;

public class TimeStampRegistry {

    private final Map<String, TimeStamp> map = new HashMap<String, TimeStamp>();

    private TimeStampRegistry() {
    }

    private static class InstanceHolder {
        private static final TimeStampRegistry ins = new TimeStampRegistry();
    }

    public static TimeStampRegistry getInstance() {
        return InstanceHolder.ins;
    }

    /**
     * Ignores a null scene or timestamp; a second put for the same scene name replaces the earlier
     * stamp.
     */
    public void put(PageKey scene, TimeStamp timeStamp) {
        if (scene != null && timeStamp != null) {
            this.map.put(scene.name(), timeStamp);
        }
    }

}
