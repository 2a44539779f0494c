/*
 * Cell for a recommended comic: the views are found once, and each bind fills the cover and title
 * from the item's BookItem.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.model.BookItem;
import com.pelverix.util.ImageLoaderUtil;

/** A comic recommended at a comic's end: cover and title. */
public class CartoonRecommendViewHolder extends BaseItemHolder2 {

    private ImageView coverImage;

    private TextView titleView;

    public CartoonRecommendViewHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        coverImage = findView(R.id.item_cartoon_recommend_recycler_cover);
        titleView = findView(R.id.item_cartoon_recommend_recycler_title);
    }

    @Override
    protected void onBindItem() {
        // The data must be a BookItem; any other type throws on this cast.
        BookItem d = (BookItem) getItem().getData();
        // The default drawable is set before loading so a recycled cell does not show the previous
        // comic's cover; the same drawable is passed to the loader as its fallback.
        coverImage.setImageResource(R.drawable.ic_book_default);
        ImageLoaderUtil.displayPublicImage(d.getImg(), coverImage, R.drawable.ic_book_default);
        titleView.setText(d.getTitle());
    }
}
