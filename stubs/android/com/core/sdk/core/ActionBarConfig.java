// Stands in for the maker's core SDK class com.core.sdk.core.ActionBarConfig.
package com.core.sdk.core;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The title bar of a page: a left back area (icon), the title, then the item views. The page
 * builds it into its bar view with {@link #attach}.
 */
public class ActionBarConfig {

    /** One view of the bar; left items sit beside the back area, the others after the title. */
    public static class ActionBarItem {

        private final View view;

        private boolean clickable;

        private boolean left;

        public ActionBarItem(View view) {
            this.view = view;
        }

        public View getView() {
            return view;
        }

        public void setClickable(boolean clickable) {
            this.clickable = clickable;
        }

        public void setLeft(boolean left) {
            this.left = left;
        }
    }

    private String title;

    private int icon;

    private List<ActionBarItem> items = new ArrayList<ActionBarItem>();

    private ViewGroup viewGroup;

    private View.OnClickListener itemClick;

    private LinearLayout leftLayout;

    private ImageView iconView;

    private TextView titleView;

    public ActionBarConfig(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) titleView.setText(title);
    }

    /** The back icon's resource id; 0 when none was set. */
    public int getIcon() {
        return icon;
    }

    public void setItems(List<ActionBarItem> items) {
        this.items = items == null ? new ArrayList<ActionBarItem>() : items;
    }

    /** The view of the item at the given index of the items list, or null. */
    public View getChildItemView(int index) {
        return index >= 0 && index < items.size() ? items.get(index).getView() : null;
    }

    public int getChildItemCount() {
        return items.size();
    }

    /** Removes every item, and its view from the bar. */
    public void removeAllItems() {
        if (viewGroup != null) {
            for (ActionBarItem item : items) viewGroup.removeView(item.view);
        }
        items = new ArrayList<ActionBarItem>();
    }

    /** Adds an item, and its view to the bar when the bar is built. */
    public void addItemView(ActionBarItem item) {
        items.add(item);
        if (viewGroup != null) addItem(viewGroup, item, itemClick);
    }

    /** The bar view. */
    public ViewGroup getViewGroup() {
        return viewGroup;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ImageView getIconView() {
        return iconView;
    }

    public View getLeftLayout() {
        return leftLayout;
    }

    /**
     * Fills the bar: back area (calls back), left items, title, right items (clickable ones call
     * itemClick).
     */
    void attach(ViewGroup bar, View.OnClickListener back, View.OnClickListener itemClick) {
        viewGroup = bar;
        this.itemClick = itemClick;
        Context ctx = bar.getContext();
        int h = (int) (48 * ctx.getResources().getDisplayMetrics().density);
        if (bar instanceof LinearLayout) {
            ((LinearLayout) bar).setOrientation(LinearLayout.HORIZONTAL);
            ((LinearLayout) bar).setGravity(Gravity.CENTER_VERTICAL);
        }
        bar.setMinimumHeight(h);
        leftLayout = new LinearLayout(ctx);
        leftLayout.setGravity(Gravity.CENTER_VERTICAL);
        leftLayout.setOnClickListener(back);
        iconView = new ImageView(ctx);
        if (icon > 0) iconView.setImageResource(icon);
        leftLayout.addView(iconView, new LinearLayout.LayoutParams(-2, -2));
        bar.addView(leftLayout, new LinearLayout.LayoutParams(-2, h));
        for (ActionBarItem item : items) {
            if (item.left) addItem(bar, item, itemClick);
        }
        titleView = new TextView(ctx);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, -2, 1f));
        for (ActionBarItem item : items) {
            if (!item.left) addItem(bar, item, itemClick);
        }
    }

    private static void addItem(ViewGroup bar, ActionBarItem item, View.OnClickListener click) {
        if (item.view == null) return;
        if (item.clickable && click != null) item.view.setOnClickListener(click);
        ViewGroup.LayoutParams lp = item.view.getLayoutParams();
        bar.addView(item.view, lp == null ? new LinearLayout.LayoutParams(-2, -2)
                : new LinearLayout.LayoutParams(lp.width, lp.height));
    }
}
