// Stands in for the maker's core SDK class com.core.sdk.ui.menu.MenuDrawer.
package com.core.sdk.ui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.core.sdk.R;

/**
 * A layout whose child with id mdMenu is a menu shown over the other children from the left edge
 * by openMenu and hidden by closeMenu.
 */
public class MenuDrawer extends FrameLayout {

    public static final int STATE_CLOSED = 0;

    public static final int STATE_OPEN = 8;

    public interface OnDrawerStateChangeListener {
        void onDrawerStateChange(int oldState, int newState);

        void onDrawerSlide(float openRatio, int offsetPixels);
    }

    private final FrameLayout menuContainer;

    private OnDrawerStateChangeListener listener;

    private int state = STATE_CLOSED;

    public MenuDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        menuContainer = new FrameLayout(context);
        menuContainer.setClickable(true);
        menuContainer.setVisibility(View.INVISIBLE); // laid out while closed, as a drawer is
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View menu = findViewById(R.id.mdMenu);
        if (menu != null) {
            ((ViewGroup) menu.getParent()).removeView(menu);
            menuContainer.addView(menu, new LayoutParams(-1, -1));
        }
        addView(menuContainer, new LayoutParams(-2, -1, Gravity.START));
    }

    public ViewGroup getMenuContainer() {
        return menuContainer;
    }

    public void setMenuSize(int size) {
        menuContainer.getLayoutParams().width = size;
        menuContainer.requestLayout();
    }

    /** Swiping the menu open is not offered; the mode is taken and ignored. */
    public void setTouchMode(int mode) {
    }

    public void setTouchBezelSize(int size) {
    }

    public void setOnDrawerStateChangeListener(OnDrawerStateChangeListener listener) {
        this.listener = listener;
    }

    public boolean isMenuVisible() {
        return state == STATE_OPEN;
    }

    public void openMenu() {
        menuContainer.setVisibility(View.VISIBLE);
        menuContainer.bringToFront();
        setState(STATE_OPEN, 1f);
    }

    public void closeMenu() {
        menuContainer.setVisibility(View.INVISIBLE); // laid out while closed, as a drawer is
        setState(STATE_CLOSED, 0f);
    }

    private void setState(int newState, float ratio) {
        int old = state;
        state = newState;
        if (listener != null && old != newState) {
            listener.onDrawerSlide(ratio, (int) (ratio * menuContainer.getWidth()));
            listener.onDrawerStateChange(old, newState);
        }
    }
}
