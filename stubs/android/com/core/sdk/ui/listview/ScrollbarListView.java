// Stands in for the maker's core SDK class com.core.sdk.ui.listview.ScrollbarListView.
package com.core.sdk.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ScrollbarListView extends ListView {

    public ScrollbarListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
