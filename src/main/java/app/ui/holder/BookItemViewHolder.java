/*
 * Book-list row. onBindItem fills the text and cover and then calls onRefreshView, which shows the
 * check box only in edit mode, set to the state's checked value. A user's change to the box goes
 * through onCheckedChanged into the BookListViewHolder state and on to the item's listener.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoaderUtil;

import viewholder.BaseViewHolder;

/**
 * A book of a book list: cover (unless hidden), title, author and intro. In edit mode a check box
 * shows and changes the row's selection and tells the row's listener; a rebind of the same row
 * shows its state again.
 */
public class BookItemViewHolder extends BaseViewHolder<AdapterItem, BookListViewHolder> implements CompoundButton.OnCheckedChangeListener {

    /**
     * Must be set before binding; when false, the cover view is gone and no image is loaded.
     */
    private boolean showCover = true;

    private ImageView coverView;

    private TextView titleView;

    private TextView authorView;

    private TextView descView;

    private CheckBox checkBox;

    public BookItemViewHolder(View view, Context context) {
        super(view, context);
    }

    public void setShowCover(boolean showCover) {
        this.showCover = showCover;
    }

    @Override
    protected void onInitViews(View view) {
        coverView = find(R.id.item_book_list_iv);
        titleView = find(R.id.item_book_list_title);
        authorView = find(R.id.item_book_list_author);
        descView = find(R.id.item_book_list_desc);
        checkBox = find(R.id.item_book_list_cb);
    }

    @Override
    protected void onBindItem() {
        Book book = (Book) getItem().getData();
        titleView.setText(book.getBookTitle());
        authorView.setText(book.getBookAuthor());
        descView.setText(book.getBookIntre());
        coverView.setVisibility(showCover ? View.VISIBLE : View.GONE);
        if (showCover) {
            // The default cover is set first so a reused row does not show the previous book's
            // cover while the new one loads.
            coverView.setImageResource(R.drawable.ic_book_default);
            ImageLoaderUtil.displayBookImage(book.getBookCoverURL(), book, coverView);
        }
        onRefreshView();
    }

    @Override
    protected void onRefreshView() {
        BookListViewHolder state = getItem().getState();
        boolean editing = state != null && state.isEditable();
        // The listener is detached while the box is set from code; otherwise setChecked would fire
        // onCheckedChanged and report a change the user never made.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setVisibility(editing ? View.VISIBLE : View.GONE);
        // Short-circuiting on editing means a null state is never read; outside edit mode the box
        // is left unchecked.
        checkBox.setChecked(editing && state.isChecked());
        checkBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        BookListViewHolder state = getItem().getState();
        // With no state object, the change is neither recorded nor reported.
        if (state == null) return;
        state.setChecked(checked);
        // The row's flat position goes to the listener along with the button.
        getItem().notifyStateChanged(button, getPosIndex());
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
