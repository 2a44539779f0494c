// Stands in for the maker's core SDK class com.core.sdk.core.UITask.
package com.core.sdk.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Work for the UI thread, with an optional context and data. {@link #post(Runnable)} runs it on
 * the main looper.
 */
public abstract class UITask implements Runnable {

    private static Handler mainHandler;

    private final Object context;

    private final Object data;

    public UITask() {
        this(null, null);
    }

    public UITask(Object context) {
        this(context, null);
    }

    public UITask(Object context, Object data) {
        this.context = context;
        this.data = data;
    }

    public Context getContext() {
        return context instanceof Context ? (Context) context : null;
    }

    public Object getData() {
        return data;
    }

    /** The data, when it is a Bundle. */
    public Bundle getExtra() {
        return data instanceof Bundle ? (Bundle) data : null;
    }

    /** Runs the task now when on the main thread, else posts it to the main looper. */
    static void post(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
            return;
        }
        synchronized (UITask.class) {
            if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(task);
    }
}
