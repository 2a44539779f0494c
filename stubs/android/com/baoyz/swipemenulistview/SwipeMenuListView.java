// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview, not served): a ListView whose rows slide left to show a menu made by a SwipeMenuCreator.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * Lacks the library's swipe-direction, open and close interpolator, swipe-listener,
 * menu-state-listener and smoothOpenMenu methods, so only a leftward drag opens a row.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private SwipeMenuLayout openRow;
    private SwipeMenuLayout touchedRow;
    private float downX;
    private float downY;
    private int startAmount;
    private boolean swiping;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    void onMenuButtonClick(SwipeMenuLayout row, int index) {
        boolean keepOpen = menuItemClickListener != null
                && menuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        if (!keepOpen) {
            closeOpenRow();
        }
    }

    private void closeOpenRow() {
        if (openRow != null) {
            openRow.setOpenAmount(0);
            openRow = null;
        }
    }

    /** Follows a sideways drag on a row with a menu; true while it is one. */
    private boolean trackSwipe(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                swiping = false;
                View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
                touchedRow = child instanceof SwipeMenuLayout && ((SwipeMenuLayout) child).menuWidth() > 0
                        ? (SwipeMenuLayout) child : null;
                if (openRow != null && openRow != touchedRow) {
                    closeOpenRow();
                }
                startAmount = touchedRow == null ? 0 : touchedRow.getScrollX();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = downX - event.getX();
                if (!swiping && touchedRow != null && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    swiping = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) {
                    touchedRow.setOpenAmount(startAmount + (int) dx);
                }
                return swiping;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!swiping) {
                    return false;
                }
                swiping = false;
                // Release snaps the row fully open or shut at once, where the library animates the
                // same change.
                if (touchedRow.getScrollX() > touchedRow.menuWidth() / 2) {
                    touchedRow.setOpenAmount(touchedRow.menuWidth());
                    openRow = touchedRow;
                } else {
                    touchedRow.setOpenAmount(0);
                    if (openRow == touchedRow) {
                        openRow = null;
                    }
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return trackSwipe(event) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (trackSwipe(event)) {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** Wraps each row of the given adapter with the menu of its view type. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;
        private final SparseArray<SwipeMenu> menus = new SparseArray<>();

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * Calls the creator once per view type and shares that menu across rows, while the library
         * builds a fresh menu for each new row view.
         */
        private SwipeMenu menuFor(int viewType) {
            SwipeMenu menu = menus.get(viewType);
            if (menu == null) {
                menu = new SwipeMenu(viewType);
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                menus.put(viewType, menu);
            }
            return menu;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenu menu = menuFor(adapter.getItemViewType(position));
            SwipeMenuLayout row = convertView instanceof SwipeMenuLayout && ((SwipeMenuLayout) convertView).menu == menu
                    ? (SwipeMenuLayout) convertView : new SwipeMenuLayout(SwipeMenuListView.this, menu);
            if (row == openRow) {
                openRow = null;
            }
            row.setOpenAmount(0);
            row.position = position;
            row.setContent(adapter.getView(position, row.content, row));
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
