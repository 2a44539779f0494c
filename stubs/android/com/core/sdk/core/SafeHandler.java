// Stands in for the maker's core SDK class com.core.sdk.core.SafeHandler.
package com.core.sdk.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-looper handler that holds its owner weakly and hands each message to the callback while
 * the owner lives.
 */
public class SafeHandler<T> extends Handler {

    private final WeakReference<T> owner;

    private final HandlerCallback callback;

    public SafeHandler(T owner, HandlerCallback callback) {
        super(Looper.getMainLooper());
        this.owner = new WeakReference<T>(owner);
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        T o = owner.get();
        if (o != null && callback != null) callback.handleMessage(o, msg);
    }
}
