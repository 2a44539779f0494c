// Stands in for the maker's core SDK class com.core.sdk.core.EventListener.
package com.core.sdk.core;

public interface EventListener {

    void executeEvent(Event e);
}
