package scroll;

import android.view.ViewGroup;

/** Hears the scrolling of a list view (PullToRefreshListView). */
public interface ScrollListener {

    void onScrollStateChanged(ViewGroup view, int scrollState);

    void onScroll(ViewGroup view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
