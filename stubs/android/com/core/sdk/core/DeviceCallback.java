// Stands in for the maker's core SDK class com.core.sdk.core.DeviceCallback.
package com.core.sdk.core;

public interface DeviceCallback {

    void sendEvent(Event e);
}
