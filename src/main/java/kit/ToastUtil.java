/*
 * Shows toasts from whichever thread calls. A caller already on the main thread shows the toast at
 * once; any other thread posts it through a handler bound to the main looper.
 */
package kit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Short toasts from any thread. */
public class ToastUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    /** duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1). */
    public static void show(Context context, final String text, final int duration) {
        if (context == null || text == null) return;
        // Uses the application context where there is one, so a posted toast keeps no reference to
        // the caller's context.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Toast.makeText needs a looper thread, so only the main thread builds the toast directly.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, text, duration).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(app, text, duration).show();
                }
            });
        }
    }
}
