// Stands in for the maker's core SDK class com.core.sdk.core.HandlerCallback.
package com.core.sdk.core;

import android.os.Message;

public interface HandlerCallback {

    void handleMessage(Object owner, Message msg);
}
