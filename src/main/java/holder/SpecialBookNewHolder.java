/*
 * Shows one Book of a book list: onInitViews finds the cover, title, author and intro views, and
 * onBindItem fills them from the item's Book.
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

/** A book of a book list: cover, title, author and intro. */
public class SpecialBookNewHolder extends BaseItemHolder {

    private ImageView coverImage;

    private TextView titleView;

    private TextView authorView;

    private TextView introView;

    public SpecialBookNewHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        coverImage = findView(R.id.item_special_book_new_list_cover);
        titleView = findView(R.id.item_special_book_new_list_title);
        authorView = findView(R.id.item_special_book_new_list_author);
        introView = findView(R.id.item_special_book_new_list_intro);
    }

    @Override
    protected void onBindItem() {
        // The item's data must be a Book, or the cast throws a ClassCastException.
        Book d = (Book) getItem().getData();
        // Resetting to the default first keeps a reused row from showing the previous book's cover
        // until the new image arrives.
        coverImage.setImageResource(R.drawable.ic_book_default);
        ImageLoaderUtil.displayPublicImage(d.getBookCoverURL(), coverImage, R.drawable.ic_book_default);
        titleView.setText(d.getBookTitle());
        authorView.setText(d.getBookAuthor());
        introView.setText(d.getBookIntre());
    }
}
