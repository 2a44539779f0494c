// Stand-in for SwipeBackLayout (me.imid.swipebacklayout.lib, not served): window helpers.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

public class Utils {
    /** Makes the window behind the content see-through, so the activity below shows while it slides away. */
    public static void convertActivityToTranslucent(Activity activity) {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
