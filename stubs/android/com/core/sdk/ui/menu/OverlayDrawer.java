// Stands in for the maker's core SDK class com.core.sdk.ui.menu.OverlayDrawer.
package com.core.sdk.ui.menu;

import android.content.Context;
import android.util.AttributeSet;

/** The MenuDrawer whose menu lies over the content. */
public class OverlayDrawer extends MenuDrawer {

    public OverlayDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
