/*
 * Binds one history entry. onBindItem shows the CommentHeader's words and labels the delete
 * button, and a press on that button goes through onClick to the item's notifyStateChanged.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import com.pelverix.R;
import com.pelverix.model.CommentHeader;
import viewholder.BaseViewHolder;

/** A past search: its words; the delete button tells the row's listener. */
public class SearchHistoryViewHolder extends BaseViewHolder<CommentHeader, Void> implements View.OnClickListener {

    private TextView wordsView;

    private TextView deleteButton;

    public SearchHistoryViewHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        wordsView = find(R.id.item_book_search_history_words);
        deleteButton = find(R.id.item_book_search_history_delete);
        // The listener is set once per holder, not on every bind, so a recycled holder keeps a
        // single listener.
        deleteButton.setOnClickListener(this);
    }

    @Override
    protected void onBindItem() {
        CommentHeader d = getItem().getData();
        wordsView.setText(d.getStr());
        deleteButton.setText("删除");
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

    @Override
    public void onClick(View v) {
        // Passing the clicked view and the row's position lets the item's listener tell which
        // entry and which control was pressed.
        getItem().notifyStateChanged(v, getPosIndex());
    }
}
