package app.ui.holder;

import android.content.Context;
import android.view.View;

import com.pelverix.base.BaseItemHolder;

/** A divider (DividerItem) row of a search list: it shows its layout only. */
public class EmptyHolder extends BaseItemHolder {

    public EmptyHolder(View view, Context context) {
        super(view, context);
    }
}
