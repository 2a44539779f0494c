/*
 * Converts between dp and pixels with the display density, and reads screen measures: status and
 * navigation bar heights, whether system bars take room and whether the screen counts as large.
 * Bar heights come from the system's own dimen resources through dimen, which gives 0 when the
 * name is not found.
 */
package kit;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

/** Unit conversions and screen measures. */
public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to nearest for positive values: density 2.75 and
        // 10dp give 27.5 + 0.5, which truncates to 28. For negatives the two versions differ: at
        // density 1, -0.8dp gives 0 here but -1 with Math.round.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** dp to px as the framework rounds it. */
    public static int dip2px_v2(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int px2dip(Context context, float px) {
        // The same rounding in reverse: at density 3, 100px give 33.3 + 0.5, which truncates to
        // 33.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static Display getDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /** The status bar's height from the window's visible frame, else from the resources. */
    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // A top of 0 gives no status bar height from the visible frame, so the system dimen is
        // used instead.
        return frame.top > 0 ? frame.top : getStatusBarHeightByContext(activity);
    }

    public static int getStatusBarHeightByContext(Context context) {
        return dimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return dimen(context, "navigation_bar_height");
    }

    /** True when the real screen is taller or wider than the area the app gets. */
    public static boolean hasNavBar(Context context) {
        Display display = getDisplay(context);
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        display.getRealMetrics(real);
        display.getMetrics(usable);
        // For example, a real height of 2340 against a usable 2208 gives true; comparing widths
        // too catches room taken at the side.
        return real.heightPixels > usable.heightPixels || real.widthPixels > usable.widthPixels;
    }

    public static boolean isTablet(Context context) {
        // The masked size class counts LARGE and XLARGE alike, since XLARGE has the higher value.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private static int dimen(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 for an unknown name, which becomes a height of 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
