/*
 * Fills a search row's title and author from whichever of three data types the item holds.
 */
package holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.model.Book;
import com.pelverix.model.BookInfo;
import com.pelverix.model.CommentHeader;

/** A row of the book list search: a book's title and author, or a suggestion's text. */
public class SpecialBookSearchHolder extends BaseItemHolder {

    private TextView titleView;

    private TextView authorView;

    public SpecialBookSearchHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        titleView = findView(R.id.item_special_lenovo_title);
        authorView = findView(R.id.item_special_lenovo_author);
    }

    @Override
    protected void onBindItem() {
        Object d = getItem().getData();
        // The checks run in order Book, BookInfo, CommentHeader, and the first match gives the
        // title; any other data, null included, gives an empty title.
        titleView.setText(d instanceof Book ? ((Book) d).getBookTitle() : d instanceof BookInfo ? ((BookInfo) d).getBookTitle() : d instanceof CommentHeader ? ((CommentHeader) d).getStr() : "");
        // Only a Book supplies an author here, so BookInfo and CommentHeader rows show an empty
        // author.
        authorView.setText(d instanceof Book ? ((Book) d).getBookAuthor() : "");
    }
}
