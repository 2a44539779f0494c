package com.pelverix.base;

import android.content.Context;
import android.view.View;

/** The row holder of NewRecyclerViewAdapter: a BaseItemHolder; its adapter position is getPosition(). */
public abstract class BaseItemHolder2 extends BaseItemHolder {

    public BaseItemHolder2(View rootView, Context context) {
        super(rootView, context);
    }
}
