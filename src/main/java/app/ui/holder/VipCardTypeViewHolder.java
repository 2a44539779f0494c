/*
 * Binds a book row of a VIP card type list. onInitViews finds the cover, title, author and
 * description views, and onBindItem fills them from the Book data and loads the cover.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoaderUtil;

/** The first book of a VIP card type list, shown large: cover, title, author and intro (the top item). */
public class VipCardTypeViewHolder extends BaseItemHolder {

    /**
     * Kept for callers through setTopItem and isTopItem.
     */
    private boolean topItem;

    private ImageView coverView;

    private TextView titleView;

    private TextView authorView;

    private TextView descView;

    public VipCardTypeViewHolder(View view, Context context) {
        super(view, context);
    }

    public void setTopItem(boolean topItem) {
        this.topItem = topItem;
    }

    public boolean isTopItem() {
        return topItem;
    }

    @Override
    protected void onInitViews(View view) {
        coverView = findView(R.id.item_book_list_iv);
        titleView = findView(R.id.item_book_list_title);
        authorView = findView(R.id.item_book_list_author);
        descView = findView(R.id.item_book_list_desc);
    }

    @Override
    protected void onBindItem() {
        // Data other than a Book throws a ClassCastException.
        Book book = (Book) getItem().getData();
        titleView.setText(book.getBookTitle());
        authorView.setText(book.getBookAuthor());
        descView.setText(book.getBookIntre());
        coverView.setImageResource(R.drawable.ic_book_default);
        // Unlike the URL-only loader used elsewhere, displayBookImage also receives the book
        // itself; the default cover set just before stays shown until the image loads.
        ImageLoaderUtil.displayBookImage(book.getBookCoverURL(), book, coverView);
    }
}
