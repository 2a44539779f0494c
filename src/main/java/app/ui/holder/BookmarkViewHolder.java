/*
 * Bookmark row: the views are looked up once in onInitViews and filled from the item's
 * BookmarkItem on each bind.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.model.BookmarkItem;

/** A bookmark: its chapter title, the marked text and when it was made. */
public class BookmarkViewHolder extends BaseItemHolder {

    private TextView titleView;

    private TextView descView;

    private TextView timeView;

    public BookmarkViewHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        titleView = findView(R.id.item_book_mark_title);
        descView = findView(R.id.item_book_mark_desc);
        timeView = findView(R.id.item_book_mark_time);
    }

    @Override
    protected void onBindItem() {
        // The data must be a BookmarkItem; other types fail on this cast.
        BookmarkItem d = (BookmarkItem) getItem().getData();
        titleView.setText(d.getTitle());
        descView.setText(d.getDescStr());
        // The time shown is getLastModifyTime passed through DateUtil2.formatDate, not a raw
        // value.
        timeView.setText(kit.DateUtil2.formatDate(d.getLastModifyTime()));
    }
}
