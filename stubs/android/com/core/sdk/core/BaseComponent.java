// Stands in for the maker's core SDK class com.core.sdk.core.BaseComponent.
package com.core.sdk.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * A long-lived helper with a start/stop life (doCreate/doDestroy), string extras, and events sent
 * like a page's.
 */
public abstract class BaseComponent implements DeviceCallback {

    /** The application; {@link #init} may set another context. */
    protected Context app = BaseApplication.current;

    private final Map<String, String> extras = new HashMap<String, String>();

    private boolean started;

    public BaseComponent init(Context context) {
        this.app = context.getApplicationContext();
        return this;
    }

    public BaseComponent putExtra(String key, String value) {
        extras.put(key, value);
        return this;
    }

    public String getExtra(String key) {
        return extras.get(key);
    }

    public synchronized void start() {
        started = true;
        doCreate();
    }

    public synchronized void stop() {
        if (!started) return;
        started = false;
        doDestroy();
    }

    protected abstract void doCreate();

    protected abstract void doDestroy();

    public static EventTarget findLocation(Class<?> cls) {
        return new EventTarget(cls.getName());
    }

    @Override
    public void sendEvent(Event e) {
        if (e.getFrom() == null) e.setFrom(findLocation(getClass()));
        BaseApplication.dispatch(e);
    }
}
