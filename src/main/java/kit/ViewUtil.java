package kit;

import android.view.View;
import android.view.ViewGroup;

/** View sizes in pixels. */
public class ViewUtil {

    /** Sets the view's width and height in px, keeping its other layout parameters. */
    public static void setLayoutParamsByPX(View view, int width, int height) {
        if (view == null) return;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        view.setLayoutParams(lp);
    }
}
