package app.ui.holder;

import android.content.Context;
import android.view.View;

import com.pelverix.base.BaseItemHolder;

/** A space (HeaderItem) row of a search list: it shows its layout only. */
public class PlaceholderHolder extends BaseItemHolder {

    public PlaceholderHolder(View view, Context context) {
        super(view, context);
    }
}
