// Stands in for the maker's core SDK class com.core.sdk.ui.gridview.ScrollbarGridView.
package com.core.sdk.ui.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ScrollbarGridView extends GridView {

    public ScrollbarGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
