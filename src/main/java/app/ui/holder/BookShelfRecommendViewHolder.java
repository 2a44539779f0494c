/*
 * Row for a book recommended for the shelf. onBindItem fills the cover, title, author and the add
 * button's label from the Book. A tap on the add button is passed to the item's click dispatch
 * with the row position.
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

/** A book recommended to add to the shelf: cover, title, author; its add button tells the row's listener. */
public class BookShelfRecommendViewHolder extends BaseItemHolder implements View.OnClickListener {

    private ImageView coverImage;

    private TextView titleView;

    private TextView authorView;

    private TextView addButton;

    public BookShelfRecommendViewHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        coverImage = findView(R.id.item_bfr_add_layout_cover);
        titleView = findView(R.id.item_bfr_add_layout_title);
        authorView = findView(R.id.item_bfr_add_layout_author);
        addButton = findView(R.id.item_bfr_add_layout_add);
        addButton.setOnClickListener(this);
    }

    @Override
    protected void onBindItem() {
        Book d = (Book) getItem().getData();
        // The default cover is set first so a reused row does not show an old cover before the new
        // one loads.
        coverImage.setImageResource(R.drawable.ic_book_default);
        ImageLoaderUtil.displayPublicImage(d.getBookCoverURL(), coverImage, R.drawable.ic_book_default);
        titleView.setText(d.getBookTitle());
        authorView.setText(d.getBookAuthor());
        // The label reads "already on shelf" when the book is flagged as on the shelf, and "add to
        // shelf" otherwise. Clicks are dispatched either way, because the button is never disabled
        // here.
        addButton.setText(d.is_exists_of_book_shelf() ? "已在书架" : "加入书架");
    }

    @Override
    public void onClick(View v) {
        getItem().dispatchClick(v, getItemPosition());
    }
}
