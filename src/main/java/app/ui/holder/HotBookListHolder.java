/*
 * Binds one book of a hot books grid from a typed Book. The cover and title views are found once;
 * each bind sets the default cover and then loads the book's cover URL. The recycle, reset and
 * destroy hooks do nothing.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoaderUtil;
import viewholder.BaseViewHolder;

/** A book of a hot books grid: cover and title. */
public class HotBookListHolder extends BaseViewHolder<Book, Void> {

    private final int columns;

    private ImageView coverImage;

    private TextView titleView;

    public HotBookListHolder(View view, Context context, int columns) {
        super(view, context);
        this.columns = columns;
    }

    @Override
    protected void onInitViews(View view) {
        coverImage = find(R.id.item_book_hot_list_cover);
        titleView = find(R.id.item_book_hot_list_title);
    }

    @Override
    protected void onBindItem() {
        Book d = getItem().getData();
        // Setting the placeholder first keeps a reused cell from showing the previous book's cover
        // while the new one loads.
        coverImage.setImageResource(R.drawable.ic_book_default);
        ImageLoaderUtil.displayPublicImage(d.getBookCoverURL(), coverImage, R.drawable.ic_book_default);
        titleView.setText(d.getBookTitle());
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
