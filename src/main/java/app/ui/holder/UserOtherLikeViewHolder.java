/*
 * Binds a book cell showing cover and title, with the view ids chosen at construction. The public
 * constructor uses the "everybody look" list ids, and subclasses pass their own ids, as
 * RecommendGridHolder does.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoaderUtil;

/** A book other readers also liked: cover and title. */
public class UserOtherLikeViewHolder extends BaseItemHolder2 {

    private ImageView coverImage;

    private TextView titleView;

    /**
     * These are the ids read by onInitViews; they are set once and never change.
     */
    private final int coverId, titleId;

    public UserOtherLikeViewHolder(View view, Context context) {
        this(view, context, R.id.item_book_everybody_look_list_cover, R.id.item_book_everybody_look_list_title);
    }

    /** A book cell of the given cover and title views. */
    protected UserOtherLikeViewHolder(View view, Context context, int coverId, int titleId) {
        super(view, context);
        this.coverId = coverId;
        this.titleId = titleId;
    }

    @Override
    protected void onInitViews(View view) {
        coverImage = findView(coverId);
        titleView = findView(titleId);
    }

    @Override
    protected void onBindItem() {
        // The data must be a Book.
        Book d = (Book) getItem().getData();
        // Setting the default cover first stops a recycled cell from showing the previous book's
        // cover while the new one loads.
        coverImage.setImageResource(R.drawable.ic_book_default);
        ImageLoaderUtil.displayPublicImage(d.getBookCoverURL(), coverImage, R.drawable.ic_book_default);
        titleView.setText(d.getBookTitle());
    }
}
