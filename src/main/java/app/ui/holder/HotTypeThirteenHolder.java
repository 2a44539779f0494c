package app.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.Book;

/** A text row of one book: its title and author; a tap reports the book to the row's callback (type 13). */
public class HotTypeThirteenHolder extends HotItemHolder<Book> {

    private TextView titleView;

    @Override
    public void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.item_hot_13_title);
    }

    @Override
    public void onBind() {
        Book book = getData();
        if (book != null) titleView.setText(book.getBookTitle() + "  " + book.getBookAuthor());
    }

    @Override
    public void bindEvent() {
        reportRowClick(getData());
    }
}
