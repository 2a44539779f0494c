/*
 * Wraps whatever adapter is set in a WrapAdapter whose positions run headers first, then the inner
 * rows, then the footers, with the load-more view appended while it reports loading. Header and
 * footer positions get view types counting down from HEADER_TYPE and FOOTER_TYPE, which
 * onCreateViewHolder turns back into list indexes, and the inner adapter's range notices are
 * shifted by the header count. A scroll listener calls checkLoadMore, which starts a load once the
 * last data row is visible; refreshLoadMoreComplete has to be called before another load can
 * start.
 */
package com.pelverix.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView that shows header views before and footer views after its adapter's rows,
 * reports clicks and long clicks on rows with the row's adapter position (headers not counted),
 * and asks for more rows when scrolled to its end (OnLoadMoreListener), showing the load-more
 * view as the last footer while loading.
 */
public class WrapRecyclerView extends RecyclerView {

    public interface OnItemClickListener {
        /** position is the row's position in the adapter, headers not counted. */
        void onItemClick(View view, int position);
    }

    /** The recharge screens name the row click onRechargeItemClick; a listener overrides either. */
    public interface ItemClickListener extends OnItemClickListener {
        /**
         * Does nothing by default, so an ItemClickListener that overrides neither method ignores
         * clicks.
         */
        default void onRechargeItemClick(View view, int position) {
        }

        @Override
        default void onItemClick(View view, int position) {
            // Overriding onItemClick instead replaces this routing, and onRechargeItemClick is
            // then not called.
            onRechargeItemClick(view, position);
        }
    }

    public interface ItemLongClickListener {
        /** Returns true when the long click was handled. */
        boolean onItemLongClick(View view, int position);
    }

    public interface OnLoadMoreListener {
        /** Returns true when loading was started; refreshLoadMoreComplete() ends it. */
        boolean onLoadMore();

        /** Asked before onLoadMore; a listener that has nothing more to load answers false. */
        default boolean canLoadMore() {
            // With this default, a listener that only implements onLoadMore is asked each time a
            // scroll reaches the end and no load is under way.
            return true;
        }
    }

    public interface LoadMoreView {
        boolean isLoading();

        void setLoading(boolean loading);

        View getView();
    }

    /**
     * Header types run downward from here by header index, e.g. the header at index 2 has type
     * -100002; inner adapter types must stay above this value, since isFixedPosition treats any
     * type at or below it as a header or footer.
     */
    private static final int HEADER_TYPE = -100000;

    /**
     * Footer types run downward from here by index in shownFooters, the load-more view included as
     * the last one while loading, e.g. the first footer has type -200000.
     */
    private static final int FOOTER_TYPE = -200000;

    private final List<View> headers = new ArrayList<View>();

    private final List<View> footers = new ArrayList<View>();

    /**
     * Null until setAdapter gets a non-null adapter; the methods that use it check for null first.
     */
    private WrapAdapter wrapAdapter;

    private OnItemClickListener itemClickListener;

    private ItemLongClickListener itemLongClickListener;

    private OnLoadMoreListener loadMoreListener;

    private LoadMoreView loadMoreView;

    /**
     * Guards against repeated loads only when there is no load-more view; with one, the view's own
     * loading flag plays that role.
     */
    private boolean loadingMore;
    /**
     * 0 means data rows are left with the background their holder gives them.
     */
    private int rippleResource = 0;

    private Drawable dividerHorizontal;

    /**
     * Written by the long-click handler from the listener's answer; it stays true until a later
     * long click or setItemViewHandLongClick changes it.
     */
    private boolean itemViewHandLongClick;

    public WrapRecyclerView(Context context) {
        this(context, null);
    }

    public WrapRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WrapRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A layout manager already set during construction is kept; otherwise rows are laid out as
        // a vertical list.
        if (getLayoutManager() == null) setLayoutManager(new LinearLayoutManager(context));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Runs on every scroll callback, so a load can start as soon as the end of the
                // list comes into view.
                checkLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // A new wrapper is made for each adapter, while the header and footer lists are kept, so
        // views added earlier appear with the new adapter too; null clears the adapter.
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    /** The adapter given to setAdapter, without the headers and footers. */
    public Adapter getWrappedAdapter() {
        return wrapAdapter == null ? null : wrapAdapter.inner;
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layout;
            // The lookup in place before is kept so data rows can still be sized by it.
            final GridLayoutManager.SpanSizeLookup rows = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Headers and footers take a whole grid row; a data row is asked of the
                    // earlier lookup at its inner position, e.g. with 2 headers position 5 is
                    // asked as row 3.
                    if (isFixedPosition(position)) return grid.getSpanCount();
                    return rows.getSpanSize(position - headers.size());
                }
            });
        }
    }

    public void addHeaderView(View view) {
        addHeaderView(view, true);
    }

    /** Adds a header after the others; with notify false the list shows it at its next change. */
    public void addHeaderView(View view, boolean notify) {
        // A view already in the list is ignored, so one view never appears as two headers.
        if (headers.contains(view)) return;
        headers.add(view);
        // A header's index is also its adapter position, so the new last header is inserted at
        // headers.size() - 1, e.g. position 1 for the second header.
        if (notify && wrapAdapter != null) wrapAdapter.notifyItemInserted(headers.size() - 1);
    }

    public void removeHeaderView(View view) {
        int index = headers.indexOf(view);
        if (index < 0) return;
        headers.remove(index);
        // The removed index is also the adapter position of that header, so only that position is
        // notified.
        if (wrapAdapter != null) wrapAdapter.notifyItemRemoved(index);
    }

    public int getHeaderViewCount() {
        return headers.size();
    }

    public void addFooterView(View view) {
        addFooterView(view, true);
    }

    /** Adds a footer after the others; with notify false the list shows it at its next change. */
    public void addFooterView(View view, boolean notify) {
        if (footers.contains(view)) return;
        footers.add(view);
        // Footer positions come after the inner rows and can shift with the load-more view, so the
        // whole list is refreshed instead of one position.
        if (notify && wrapAdapter != null) wrapAdapter.notifyDataSetChanged();
    }

    public void removeFooterView(View view) {
        // The list is refreshed only when the view was really a footer.
        if (footers.remove(view) && wrapAdapter != null) wrapAdapter.notifyDataSetChanged();
    }

    public int getFooterViewCount() {
        return footers.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /** The view shown as the last footer while more rows load. */
    public void setOnLoadMoreView(LoadMoreView view) {
        this.loadMoreView = view;
        // The new view may change whether a load-more footer is shown, so the whole list is
        // refreshed.
        if (wrapAdapter != null) wrapAdapter.notifyDataSetChanged();
    }

    /** Ends a loading started by onLoadMore. */
    public void refreshLoadMoreComplete() {
        // Both loading marks are cleared; the adapter is refreshed only when the load-more view
        // was showing, since only then does the footer count change.
        loadingMore = false;
        if (loadMoreView != null && loadMoreView.isLoading()) {
            loadMoreView.setLoading(false);
            if (wrapAdapter != null) wrapAdapter.notifyDataSetChanged();
        }
    }

    /** Draws the drawable under each row but the last, at its intrinsic height (1px if none). */
    public void setDividerHorizontal(Drawable divider) {
        this.dividerHorizontal = divider;
        // The divider is painted in onDraw and reserves no space between rows.
        invalidateItemDecorations();
    }

    /** Whether a row's long click is being handled now (a move then belongs to it). */
    public boolean getItemViewHandLongClick() {
        return itemViewHandLongClick;
    }

    public void setItemViewHandLongClick(boolean handled) {
        this.itemViewHandLongClick = handled;
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        if (dividerHorizontal == null || wrapAdapter == null) return;
        // A drawable without an intrinsic height, which reports -1, is drawn 1px high.
        int height = Math.max(1, dividerHorizontal.getIntrinsicHeight());
        int rows = wrapAdapter.inner.getItemCount();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int row = getChildAdapterPosition(child) - headers.size();
            // Headers, footers and the last data row get no line, e.g. with 10 rows only rows 0 to
            // 8 do.
            if (row < 0 || row >= rows - 1) continue;
            dividerHorizontal.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + height);
            dividerHorizontal.draw(c);
        }
    }

    private boolean isFixedPosition(int position) {
        // True for headers and footers alike, since every footer type is also below HEADER_TYPE.
        return wrapAdapter != null && wrapAdapter.getItemViewType(position) <= HEADER_TYPE;
    }

    /** Asks for more rows when the last row is shown and no loading is under way (none before the first rows). */
    private void checkLoadMore() {
        // No load is asked for before the inner adapter has rows, so an empty list does not
        // trigger loads as it lays out.
        if (loadMoreListener == null || wrapAdapter == null || wrapAdapter.inner.getItemCount() == 0) return;
        // While a load is under way, later scrolls do not call onLoadMore again.
        if (loadingMore || (loadMoreView != null && loadMoreView.isLoading())) return;
        LayoutManager lm = getLayoutManager();
        int last = -1;
        // GridLayoutManager extends LinearLayoutManager and is handled here; with any other layout
        // manager last stays -1 and no load starts.
        if (lm instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            // A staggered grid reports one last position per span, and the largest one is used.
            for (int p : ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null)) last = Math.max(last, p);
        }
        // The last data row must be visible, e.g. with 2 headers and 20 rows position 21; the
        // footers need not be.
        if (last < 0 || last < headers.size() + wrapAdapter.inner.getItemCount() - 1) return;
        if (!loadMoreListener.canLoadMore()) return;
        boolean started = loadMoreListener.onLoadMore();
        // loadingMore is set only for a load started without a load-more view; with one, the
        // view's loading flag does the guarding.
        loadingMore = started && loadMoreView == null;
        if (started && loadMoreView != null) {
            loadMoreView.setLoading(true);
            // The refresh is posted because this runs inside a scroll callback, during which
            // RecyclerView rejects adapter change notices.
            post(new Runnable() {
                @Override
                public void run() {
                    if (wrapAdapter != null) wrapAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Marks header and footer holders so that the recycle and window callbacks are not forwarded
     * to the inner adapter.
     */
    private static class FixedHolder extends ViewHolder {
        FixedHolder(View view) {
            super(view);
        }
    }

    /** Background (a pressed-state ripple) given to every data row. */
    public void setRippleResource(int resId) {
        // Applied only when a data holder is created, so holders made before the call keep their
        // background.
        this.rippleResource = resId;
    }

    private class WrapAdapter extends Adapter<ViewHolder> {

        final Adapter inner;

        @SuppressWarnings("unchecked")
        WrapAdapter(Adapter adapter) {
            this.inner = adapter;
            // Stable ids follow the inner adapter; header and footer positions report NO_ID.
            setHasStableIds(adapter.hasStableIds());
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    // A full change of the inner adapter refreshes headers and footers as well.
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    // Inner positions are shifted past the headers, e.g. with 3 headers a change
                    // at inner row 0 is reported at position 3.
                    notifyItemRangeChanged(start + headers.size(), count);
                }

                @Override
                public void onItemRangeChanged(int start, int count, Object payload) {
                    notifyItemRangeChanged(start + headers.size(), count, payload);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start + headers.size(), count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start + headers.size(), count);
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    // A move is reported as a full change rather than as a shifted move.
                    notifyDataSetChanged();
                }
            });
        }

        private List<View> shownFooters() {
            // Without a showing load-more view this is the footers list itself; otherwise a copy
            // with the load-more view last, so footers is never changed.
            if (loadMoreView == null || !loadMoreView.isLoading()) return footers;
            List<View> all = new ArrayList<View>(footers);
            all.add(loadMoreView.getView());
            return all;
        }

        @Override
        public int getItemCount() {
            // For example 1 header, 10 rows and 2 footers while loading give 1 + 10 + 3 = 14
            // positions.
            return headers.size() + inner.getItemCount() + shownFooters().size();
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 maps to -100000 and position 1 to -100001.
            if (position < headers.size()) return HEADER_TYPE - position;
            int row = position - headers.size();
            if (row < inner.getItemCount()) return inner.getItemViewType(row);
            // The first position after the inner rows maps to -200000, e.g. row 10 when there are
            // 10 rows.
            return FOOTER_TYPE - (row - inner.getItemCount());
        }

        @Override
        public long getItemId(int position) {
            int row = position - headers.size();
            if (row >= 0 && row < inner.getItemCount()) return inner.getItemId(row);
            return NO_ID;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View fixed = null;
            // Types between the two bases are headers, and their index is HEADER_TYPE - viewType,
            // e.g. -100002 gives headers.get(2).
            if (viewType <= HEADER_TYPE && viewType > FOOTER_TYPE) {
                fixed = headers.get(HEADER_TYPE - viewType);
            } else if (viewType <= FOOTER_TYPE) {
                fixed = shownFooters().get(FOOTER_TYPE - viewType);
            }
            if (fixed == null) {
                ViewHolder holder = inner.onCreateViewHolder(parent, viewType);
                if (rippleResource != 0) holder.itemView.setBackgroundResource(rippleResource);
                return holder;
            }
            // A view can have only one parent, so a header or footer view is taken off any earlier
            // parent before a new holder uses it.
            if (fixed.getParent() instanceof ViewGroup) ((ViewGroup) fixed.getParent()).removeView(fixed);
            // On a staggered grid, headers and footers span all columns at full width and keep
            // their height, or wrap their content when they had no layout params.
            if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
                ViewGroup.LayoutParams old = fixed.getLayoutParams();
                StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, old == null ? ViewGroup.LayoutParams.WRAP_CONTENT : old.height);
                lp.setFullSpan(true);
                fixed.setLayoutParams(lp);
            }
            return new FixedHolder(fixed);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final int row = position - headers.size();
            // Header and footer holders have nothing to bind.
            if (row < 0 || row >= inner.getItemCount()) return;
            inner.onBindViewHolder(holder, row);
            // without a row listener the row keeps the click its holder set
            if (itemClickListener != null) holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when clicked rather than at bind time, so it stays
                    // right after rows are inserted or removed above.
                    int p = holder.getAdapterPosition() - headers.size();
                    if (p >= 0 && itemClickListener != null) itemClickListener.onItemClick(v, p);
                }
            });
            // a null listener would still make the row long-clickable, and so take every tap meant for the list
            if (itemLongClickListener != null) holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int p = holder.getAdapterPosition() - headers.size();
                    boolean handled = p >= 0 && itemLongClickListener != null && itemLongClickListener.onItemLongClick(v, p);
                    // Records the outcome for getItemViewHandLongClick; an unhandled long click
                    // resets it to false.
                    itemViewHandLongClick = handled;
                    return handled;
                }
            });
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            int row = position - headers.size();
            // Binds without a payload, and header or footer positions, go through the full bind
            // that also sets the click listeners; a payload bind goes straight to the inner
            // adapter and leaves the listeners set earlier.
            if (row < 0 || row >= inner.getItemCount() || payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                inner.onBindViewHolder(holder, row, payloads);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewRecycled(ViewHolder holder) {
            // Only the inner adapter's own holders are passed to it.
            if (!(holder instanceof FixedHolder)) inner.onViewRecycled(holder);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            if (!(holder instanceof FixedHolder)) inner.onViewAttachedToWindow(holder);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (!(holder instanceof FixedHolder)) inner.onViewDetachedFromWindow(holder);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            inner.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            inner.onDetachedFromRecyclerView(recyclerView);
        }
    }
}
