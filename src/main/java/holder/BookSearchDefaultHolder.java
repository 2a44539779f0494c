/*
 * Binds a searched Book's cover, title, author, category and intro into views found once at init.
 * A tap on the read button goes to the row item's dispatchClick with the holder's position.
 */
package holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoaderUtil;

/**
 * A book found by the search: cover, title, author, category and intro; its read button reports
 * the row to the row's listener (a tap elsewhere is the list's item click).
 */
public class BookSearchDefaultHolder extends BaseItemHolder implements View.OnClickListener {

    private ImageView coverView;

    private TextView titleView;

    private TextView authorView;

    private TextView categoryView;

    private TextView introView;

    private TextView readButton;

    public BookSearchDefaultHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        coverView = findView(R.id.item_book_list_search_cover);
        titleView = findView(R.id.item_book_list_search_title);
        authorView = findView(R.id.item_book_list_search_author);
        categoryView = findView(R.id.item_book_list_search_category);
        introView = findView(R.id.item_book_list_search_intro);
        readButton = findView(R.id.item_book_list_search_read);
        // Only the read button gets this holder as its listener; the rest of the row is left to
        // the list.
        readButton.setOnClickListener(this);
    }

    @Override
    protected void onBindItem() {
        Book book = (Book) getItem().getData();
        titleView.setText(book.getBookTitle());
        authorView.setText(book.getBookAuthor());
        categoryView.setText(book.getCategoryName());
        introView.setText(book.getBookIntre());
        readButton.setText("阅读");
        // The default picture is set before loading, so a reused row first shows it instead of the
        // previous book's cover.
        coverView.setImageResource(R.drawable.ic_book_default);
        ImageLoaderUtil.displayBookImage(book.getBookCoverURL(), book, coverView);
    }

    @Override
    public void onClick(View v) {
        // The position is read when the tap happens, so it matches the row that is bound now.
        getItem().dispatchClick(v, getItemPosition());
    }
}
