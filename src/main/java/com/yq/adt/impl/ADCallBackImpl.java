/*
 * Passes each report to the registered callbacks in the order they were added. The copy-on-write
 * list lets a callback add or remove callbacks during a report without an exception; a report
 * already running continues over the list as it was when it began.
 */
package com.yq.adt.impl;

import com.yq.adt.ADCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The callback a runnable reports to: it hands every report on to each callback added to it, so
 * a runnable with no callback set reports to nobody.
 */
public class ADCallBackImpl extends ADCallback {
    private final List<ADCallback> callbacks = new CopyOnWriteArrayList<>();

    void add(ADCallback cb) {
        // Null, duplicates and this object itself are rejected; adding itself would make every
        // report call back into itself without end.
        if (cb != null && cb != this && !callbacks.contains(cb)) {
            callbacks.add(cb);
        }
    }

    void remove(ADCallback cb) {
        callbacks.remove(cb);
    }

    void clear() {
        callbacks.clear();
    }

    List<ADCallback> toList() {
        // Returns a copy, so callers cannot change the registered callbacks through it.
        return new ArrayList<>(callbacks);
    }

    @Override
    public void onAdPresent(PresentModel model) {
        for (ADCallback cb : callbacks) {
            cb.onAdPresent(model);
        }
    }

    @Override
    public void onAdFailed(FailModel model) {
        for (ADCallback cb : callbacks) {
            cb.onAdFailed(model);
        }
    }

    @Override
    public void onAdClick(ClickModel model) {
        for (ADCallback cb : callbacks) {
            cb.onAdClick(model);
        }
    }

    @Override
    public void onAdDismissed(DismissModel model) {
        for (ADCallback cb : callbacks) {
            cb.onAdDismissed(model);
        }
    }

    @Override
    public void onDisLike(PresentModel model) {
        for (ADCallback cb : callbacks) {
            cb.onDisLike(model);
        }
    }

    @Override
    public void onADExposed(PresentModel model) {
        for (ADCallback cb : callbacks) {
            cb.onADExposed(model);
        }
    }
}
