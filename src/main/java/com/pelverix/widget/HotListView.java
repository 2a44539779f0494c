/*
 * A ListView with nothing added; both constructors only pass the context and XML attributes on to
 * ListView.
 */
package com.pelverix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The list of the featured store page. */
public class HotListView extends ListView {

    public HotListView(Context context) {
        super(context);
    }

    public HotListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
