/*
 * Binds one matching shelf book by copying its title and author into two text views found once in
 * onInitViews.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.model.Book;

/** A book of the shelf that matches the search words: its title and author. */
public class LocalBookSearchHolder extends BaseItemHolder {

    private TextView titleView;

    private TextView authorView;

    public LocalBookSearchHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        titleView = findView(R.id.item_book_search_lenovo_book_title);
        authorView = findView(R.id.item_book_search_lenovo_book_author);
    }

    @Override
    protected void onBindItem() {
        // The item's data must be a Book; both fields are set on every bind, so a recycled row
        // does not keep another book's text.
        Book book = (Book) getItem().getData();
        titleView.setText(book.getBookTitle());
        authorView.setText(book.getBookAuthor());
    }
}
