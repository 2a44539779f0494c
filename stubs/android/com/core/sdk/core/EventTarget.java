// Stands in for the maker's core SDK class com.core.sdk.core.EventTarget.
package com.core.sdk.core;

/**
 * Names where an Event goes: the class name of a live listener, or {@link #any} for all of them.
 */
public class EventTarget {

    public static final EventTarget any = new EventTarget("*");

    private final String uri;

    public EventTarget(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    /** True when a listener of the given class is meant. */
    public boolean matches(Object listener) {
        return this == any || any.uri.equals(uri) || listener.getClass().getName().equals(uri);
    }

    @Override
    public String toString() {
        return uri;
    }
}
