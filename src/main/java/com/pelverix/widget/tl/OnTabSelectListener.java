package com.pelverix.widget.tl;

/**
 * Told of tab taps and scrolls of a SlidingTabLayout or SegmentTabLayout. The methods go under
 * several names in the code; each default hands on to the next, so a listener overrides the ones
 * it uses.
 */
public interface OnTabSelectListener {

    /** A tap on a tab that was not the current one. */
    default void onTabSelect(int position) {
        onTabSelected(position);
    }

    default void onTabSelected(int position) {
    }

    /** A tap on the current tab. */
    default void onTabReselect(int position) {
        onTabReselected(position);
    }

    default void onTabReselected(int position) {
    }

    /** The tab strip scrolled: its scroll x, the current tab's left and width, the old scroll x. */
    default void onScroll(SlidingTabLayout layout, int scrollX, int tabLeft, int tabWidth, int oldScrollX) {
        onTabLayoutChange(layout, scrollX, tabLeft, tabWidth, oldScrollX);
    }

    default void onTabLayoutChange(SlidingTabLayout layout, int scrollX, int tabLeft, int tabWidth, int oldScrollX) {
        onTabScroll(layout, scrollX, tabLeft, tabWidth, oldScrollX);
    }

    default void onTabScroll(SlidingTabLayout layout, int scrollX, int tabLeft, int tabWidth, int oldScrollX) {
        onTabLayoutChanged(layout, scrollX, tabLeft, tabWidth, oldScrollX);
    }

    default void onTabLayoutChanged(SlidingTabLayout layout, int scrollX, int tabLeft, int tabWidth, int oldScrollX) {
    }
}
