// Stands in for the maker's core SDK class com.core.sdk.core.EventHandler.
package com.core.sdk.core;

import android.os.Message;

/** A listener that also takes the messages of its own UI handler. */
public interface EventHandler extends EventListener {

    void executeMessage(Message msg);
}
