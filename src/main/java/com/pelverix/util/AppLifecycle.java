package com.pelverix.util;

import java.util.concurrent.atomic.AtomicInteger;

/** Process-wide state of the app's run: activities created so far, and whether Umeng is set up. */
public class AppLifecycle {

    private static final AppLifecycle INSTANCE = new AppLifecycle();

    private final AtomicInteger activityCount = new AtomicInteger();
    private volatile boolean umengInited;

    public static AppLifecycle getInstance() {
        return INSTANCE;
    }

    public void onActivityCreated() {
        activityCount.incrementAndGet();
    }

    public int getActivityCount() {
        return activityCount.get();
    }

    public boolean isUmengInited() {
        return umengInited;
    }

    public void setUmengInited(boolean umengInited) {
        this.umengInited = umengInited;
    }
}
