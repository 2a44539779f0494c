/*
 * Binds one suggestion row by writing the CommentHeader's string into a single text view; the row
 * has no state and sets no listener.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import com.pelverix.R;
import com.pelverix.model.CommentHeader;
import viewholder.BaseViewHolder;

/** A search suggestion: its words. */
public class SearchItemViewHolder extends BaseViewHolder<CommentHeader, Void> {

    private TextView wordsView;

    public SearchItemViewHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        wordsView = find(R.id.item_book_search_new_words);
    }

    @Override
    protected void onBindItem() {
        // The data must be non-null, or getStr throws.
        CommentHeader d = getItem().getData();
        wordsView.setText(d.getStr());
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
