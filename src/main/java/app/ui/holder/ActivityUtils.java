package app.ui.holder;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.pelverix.R;

/** A large card of one book: cover, title, author and intro; a tap reports the book to the row's callback (type 4). */
public class ActivityUtils extends HotListHolder {

    public ActivityUtils() {
        super(R.id.item_hot_4_cover, R.id.item_hot_4_title, R.id.item_hot_4_author, R.id.item_hot_4_intro, View.VISIBLE);
    }

    /** The activity that the view's context is, or wraps; null when there is none. */
    public static Activity getActivity(View view) {
        Context c = view == null ? null : view.getContext();
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    public static Activity findActivity(View view) {
        return getActivity(view);
    }
}
