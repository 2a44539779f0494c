/*
 * Binds one row of the notes list from a BookSummary read through the record DAO, putting its
 * title into the single text view.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import com.pelverix.R;
import com.pelverix.db.PageInfoPositionRecordDao.BookSummary;
import viewholder.BaseViewHolder;

/** A book with notes: its title and author. */
public class UserNotesListViewHolder extends BaseViewHolder<BookSummary, Void> {

    private TextView titleView;

    public UserNotesListViewHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        titleView = find(R.id.item_user_notes_list_title);
    }

    @Override
    protected void onBindItem() {
        BookSummary d = getItem().getData();
        // Only the title is set; no other view of the row is touched on bind.
        titleView.setText(d.getBookTitle());
    }

    @Override
    protected void onRecycleItem() {
    }

    @Override
    protected void onResetViews() {
    }

    @Override
    protected void onDestroy() {
    }
}
