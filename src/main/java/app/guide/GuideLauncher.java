package app.guide;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.core.sdk.core.Logger;
import com.pelverix.activity.GuideActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the activities of the app: when the last one stops, the stop listeners are told; when
 * the app comes back after at least the delay in the background, the guide (splash) screen is shown
 * again over it.
 */
public class GuideLauncher {

    /** Told when the app goes to the background, with the activity that stopped last. */
    public interface StopListener {
        void onStop(Activity activity);
    }

    private static final GuideLauncher instance = new GuideLauncher();

    private final List<StopListener> listeners = new CopyOnWriteArrayList<StopListener>();
    private volatile long delay = 0;
    private int startedCount = 0;
    private long backgroundSince = 0;

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
            if (startedCount == 1 && backgroundSince > 0) {
                long away = System.currentTimeMillis() - backgroundSince;
                backgroundSince = 0;
                Logger.e("GuideLauncher", "foreground after " + away + " ms, delay=" + delay);
                if (delay > 0 && away >= delay && !(activity instanceof GuideActivity)) {
                    activity.startActivity(GuideActivity.getBackgroundStartIntent(activity, true));
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount = Math.max(0, startedCount - 1);
            if (startedCount == 0) {
                backgroundSince = System.currentTimeMillis();
                for (StopListener l : listeners) {
                    l.onStop(activity);
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public static GuideLauncher getInstance() {
        return instance;
    }

    /** Milliseconds in the background after which the guide screen is shown again; 0 never. */
    public GuideLauncher setDelay(long delayMillis) {
        this.delay = delayMillis;
        return this;
    }

    public GuideLauncher addListener(StopListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        return this;
    }

    public Application.ActivityLifecycleCallbacks getCallbacks() {
        return callbacks;
    }
}
