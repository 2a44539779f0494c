/*
 * Fills a one-book row. bindViews finds the three text views once, onBind copies the bound book's
 * title, author and intro into them, and bindEvent forwards the book to the base row-click report.
 */
package app.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.Book;

/** A one-line row of one book: title and author; a tap reports the book to the row's callback (type 9). */
public class HotStripHolder extends HotItemHolder<Book> {

    private TextView titleView;

    private TextView authorView;

    private TextView introView;

    @Override
    public void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.item_hot_9_title);
        authorView = (TextView) view.findViewById(R.id.item_hot_9_author);
        introView = (TextView) view.findViewById(R.id.item_hot_9_intro);
    }

    @Override
    public void onBind() {
        Book book = getData();
        // With no book, the views keep whatever an earlier bind put there.
        if (book == null) return;
        titleView.setText(book.getBookTitle());
        authorView.setText(book.getBookAuthor());
        introView.setText(book.getBookIntre());
        // The intro is written but then hidden, so the row shows only title and author.
        introView.setVisibility(View.GONE);
    }

    @Override
    public void bindEvent() {
        reportRowClick(getData());
    }

}
