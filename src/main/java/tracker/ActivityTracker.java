package tracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.util.ArrayList;
import java.util.List;

import kit.DensityUtil;
import statusbar.StatusBarInfo;

/**
 * Keeps the app's attached activities in order and which of them are in front; tells the device
 * maker, the screen's notch and the status bar.
 */
public class ActivityTracker {

    /** An attached activity: its place among the attached ones and how many there are. */
    public static class Entry {
        private final int index;

        Entry(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        public int getCount() {
            synchronized (ATTACHED) {
                return ATTACHED.size();
            }
        }
    }

    private static final List<Activity> ATTACHED = new ArrayList<Activity>();
    private static final List<Activity> RESUMED = new ArrayList<Activity>();
    private static boolean callbacksRegistered;

    /** Follows the activity from now until it is destroyed. */
    public static void add(Activity activity) {
        attach(activity);
    }

    public static void attach(Activity activity) {
        synchronized (ATTACHED) {
            if (!ATTACHED.contains(activity)) ATTACHED.add(activity);
            if (!callbacksRegistered) {
                callbacksRegistered = true;
                activity.getApplication().registerActivityLifecycleCallbacks(new Callbacks());
            }
        }
    }

    public static boolean isAttached(Context context) {
        synchronized (ATTACHED) {
            return ATTACHED.contains(context);
        }
    }

    /** The entry of an attached activity, or null. */
    public static Entry get(Context context) {
        synchronized (ATTACHED) {
            int i = ATTACHED.indexOf(context);
            return i < 0 ? null : new Entry(i);
        }
    }

    public static Entry getTracker(Context context) {
        return get(context);
    }

    /** True while the activity is attached and in front. */
    public static boolean isActivityVisible(Activity activity) {
        synchronized (ATTACHED) {
            return RESUMED.contains(activity);
        }
    }

    /** True while one of the app's activities is in front. */
    public static boolean isActive() {
        synchronized (ATTACHED) {
            return !RESUMED.isEmpty();
        }
    }

    /**
     * Payments ask for a real login (LoginLevel.HIGH) while the app is in front, where the login
     * screen can be shown; from the background they use the login there is.
     */
    public static boolean isStrictLoginRequired() {
        return isActive();
    }

    public static boolean isHighLoginRequired() {
        return isActive();
    }

    /** True where the system reports display cutouts (Android 9 and later). */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /** 1 when the activity's window has a notch, 0 when it has none, -1 when it cannot tell. */
    public static int getNotchStatus(Activity activity) {
        if (!isSupported() || activity.getWindow() == null) return -1;
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (insets == null) return -1;
        DisplayCutout cutout = insets.getDisplayCutout();
        return cutout != null && !cutout.getBoundingRects().isEmpty() ? 1 : 0;
    }

    public static StatusBarInfo getStatusBarInfo(Context context) {
        return context == null ? null : new StatusBarInfo(DensityUtil.getStatusBarHeightByContext(context));
    }

    public static boolean isHuawei() {
        return maker("huawei") || maker("honor");
    }

    public static boolean isXiaomi() {
        return maker("xiaomi");
    }

    public static boolean isOppo() {
        return maker("oppo");
    }

    public static boolean isVivo() {
        return maker("vivo");
    }

    public static boolean isMeizu() {
        return maker("meizu");
    }

    private static boolean maker(String name) {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains(name);
    }

    private static class Callbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            synchronized (ATTACHED) {
                if (!RESUMED.contains(activity)) RESUMED.add(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            synchronized (ATTACHED) {
                RESUMED.remove(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            synchronized (ATTACHED) {
                ATTACHED.remove(activity);
                RESUMED.remove(activity);
            }
        }
    }
}
