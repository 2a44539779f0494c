// Stands in for the maker's core SDK class com.core.sdk.core.Event.
package com.core.sdk.core;

import java.util.HashMap;

/**
 * A message sent through a {@link DeviceCallback} to the live listeners that its target names.
 */
public class Event {

    private EventTarget from;

    private EventTarget target;

    private int what;

    private Object data;

    private Object extra;

    public Event(EventTarget target) {
        this.target = target;
    }

    public Event(EventTarget target, int what) {
        this.target = target;
        this.what = what;
    }

    public Event(EventTarget from, EventTarget target) {
        this.from = from;
        this.target = target;
    }

    public EventTarget getTarget() {
        return target;
    }

    public void setTarget(EventTarget target) {
        this.target = target;
    }

    public EventTarget getFrom() {
        return from;
    }

    public void setFrom(EventTarget from) {
        this.from = from;
    }

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public HashMap getExtra() {
        return (HashMap) extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
