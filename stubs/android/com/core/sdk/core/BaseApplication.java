// Stands in for the maker's core SDK class com.core.sdk.core.BaseApplication.
package com.core.sdk.core;

import android.app.Application;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import roboguice.RoboGuice;

/**
 * Holds the live event listeners (activities, fragments and whatever registers) and delivers each
 * Event, on the sender's thread, to those its target names.
 */
public class BaseApplication extends Application implements DeviceCallback {

    static {
        // No annotation databases are generated for this app; RoboGuice injects by reflection.
        RoboGuice.setUseAnnotationDatabases(false);
    }

    static volatile BaseApplication current;

    private static final List<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();

    private static final DeviceCallback defaultSender = new DeviceCallback() {
        @Override
        public void sendEvent(Event e) {
            dispatch(e);
        }
    };

    public static DeviceCallback getDefaultMessageSender() {
        return defaultSender;
    }

    static void dispatch(Event e) {
        if (e == null || e.getTarget() == null) return;
        if (e.getFrom() == null) e.setFrom(new EventTarget(BaseApplication.class.getName())); // sent by the application's own sender
        for (EventListener l : listeners) {
            if (e.getTarget().matches(l)) l.executeEvent(e);
        }
    }

    public void registerTtListener(EventListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterTtListener(EventListener listener) {
        listeners.remove(listener);
    }

    static List<EventListener> listeners() {
        return listeners;
    }

    static void register(EventListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    static void unregister(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void sendEvent(Event e) {
        dispatch(e);
    }

    public void postRunOnUi(UITask task) {
        UITask.post(task);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        current = this;
    }

    protected boolean isDebugOrTestMode() {
        return false;
    }

    protected boolean isRecordErrLog() {
        return false;
    }
}
