// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview, not served): one button of a swipe menu.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * Has no icon or id setters, unlike the library's menu item, so each button here shows only a
 * title on its background.
 */
public class SwipeMenuItem {
    final Context context;
    String title;
    int titleColor = Color.WHITE;
    int titleSize = 14;
    int width;
    Drawable background;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleColor(int color) {
        titleColor = color;
    }

    /** In sp. */
    public void setTitleSize(int size) {
        titleSize = size;
    }

    /** In pixels. */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }
}
