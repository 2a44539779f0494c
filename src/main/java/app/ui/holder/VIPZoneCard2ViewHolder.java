/*
 * Binds one book of a VIP zone card. onInitViews finds the cover, title and author views, and
 * onBindItem fills them from the Book data and loads the cover by URL.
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

/** A book of a VIP zone card: cover, title and author. */
public class VIPZoneCard2ViewHolder extends BaseViewHolder<Book, Void> {

    private ImageView coverImage;

    private TextView titleView;

    private TextView authorView;

    public VIPZoneCard2ViewHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        coverImage = find(R.id.item_book_hot_style_2_cover);
        titleView = find(R.id.item_book_hot_style_2_title);
        authorView = find(R.id.item_book_hot_style_2_author);
    }

    @Override
    protected void onBindItem() {
        Book d = getItem().getData();
        // The placeholder is set before loading, so a recycled row does not keep the previous
        // book's cover until the new image arrives.
        coverImage.setImageResource(R.drawable.ic_book_default);
        ImageLoaderUtil.displayPublicImage(d.getBookCoverURL(), coverImage, R.drawable.ic_book_default);
        titleView.setText(d.getBookTitle());
        // Every view is set on each bind; the recycle, reset and destroy hooks have nothing to
        // release.
        authorView.setText(d.getBookAuthor());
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
