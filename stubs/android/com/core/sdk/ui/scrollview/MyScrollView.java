// Stands in for the maker's core SDK class com.core.sdk.ui.scrollview.MyScrollView.
package com.core.sdk.ui.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
