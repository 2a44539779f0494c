// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview, not served): a row: the adapter's view, with the menu buttons to its right, shown by scrolling.
package com.baoyz.swipemenulistview;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

class SwipeMenuLayout extends ViewGroup {
    final SwipeMenu menu;
    View content;
    int position;
    private int menuWidth;

    SwipeMenuLayout(final SwipeMenuListView list, SwipeMenu menu) {
        super(list.getContext());
        this.menu = menu;
        for (int i = 0; i < menu.items.size(); i++) {
            SwipeMenuItem item = menu.items.get(i);
            // Each button is a bare text view with no icon, where the library's menu view can also
            // show an icon above the title.
            TextView button = new TextView(getContext());
            button.setText(item.title);
            button.setTextColor(item.titleColor);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
            button.setGravity(Gravity.CENTER);
            button.setBackground(item.background);
            button.setLayoutParams(new LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    list.onMenuButtonClick(SwipeMenuLayout.this, index);
                }
            });
            addView(button);
            menuWidth += item.width;
        }
    }

    void setContent(View view) {
        if (content == view) {
            return;
        }
        if (content != null) {
            removeView(content);
        }
        content = view;
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, 0);
    }

    int menuWidth() {
        return menuWidth;
    }

    /**
     * Jumps straight to the clamped offset, while the library's row slides open or shut with a
     * scroller animation.
     */
    void setOpenAmount(int amount) {
        scrollTo(Math.max(0, Math.min(menuWidth, amount)), 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        LayoutParams params = content.getLayoutParams();
        int heightSpec = params != null && params.height > 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        int height = content.getMeasuredHeight();
        for (int i = 1; i < getChildCount(); i++) {
            View button = getChildAt(i);
            button.measure(MeasureSpec.makeMeasureSpec(button.getLayoutParams().width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }
}
