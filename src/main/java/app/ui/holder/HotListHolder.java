/*
 * Shows one book in a store-page row through the HotItemHolder cycle. bindViews finds four views
 * by the ids given to the constructor, and onBind fills the texts. loadImages sets the cover, and
 * bindEvent makes a tap on the root view report the book. The public constructor uses the type 6
 * ids with the intro visible; subclasses pass their own ids and intro visibility.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoaderUtil;

/** A row of one book: cover, title, author and intro; a tap reports the book to the row's callback (type 6). */
public class HotListHolder extends HotItemHolder<Book> {

    private ImageView coverView;

    private TextView titleView;

    private TextView authorView;

    private TextView introView;

    private final int coverId, titleId, authorId, introId, introVisibility;

    public HotListHolder() {
        this(R.id.item_hot_6_cover, R.id.item_hot_6_title, R.id.item_hot_6_author, R.id.item_hot_6_intro, View.VISIBLE);
    }

    /** A book row of the given views that shows its intro with the given visibility. */
    protected HotListHolder(int coverId, int titleId, int authorId, int introId, int introVisibility) {
        this.coverId = coverId;
        this.titleId = titleId;
        this.authorId = authorId;
        this.introId = introId;
        this.introVisibility = introVisibility;
    }

    @Override
    public void bindViews(View view) {
        coverView = (ImageView) view.findViewById(coverId);
        titleView = (TextView) view.findViewById(titleId);
        authorView = (TextView) view.findViewById(authorId);
        introView = (TextView) view.findViewById(introId);
    }

    @Override
    public void onBind() {
        Book book = getData();
        // With no data the views keep whatever the previous bind left in them.
        if (book == null) return;
        titleView.setText(book.getBookTitle());
        authorView.setText(book.getBookAuthor());
        introView.setText(book.getBookIntre());
        introView.setVisibility(introVisibility);
    }

    @Override
    public void bindEvent() {
        // reportRowClick attaches nothing when the book or the row callback is null.
        reportRowClick(getData());
    }

    @Override
    public void loadImages() {
        Book book = getData();
        // findViewById returns null when the layout lacks the cover id, so this check lets a
        // layout without a cover use this holder.
        if (coverView == null || book == null) return;
        coverView.setImageResource(R.drawable.ic_book_default);
        ImageLoaderUtil.displayBookImage(book.getBookCoverURL(), book, coverView);
    }
}
