/*
 * Shows one CardItem as an image with a title and a description. The public constructor uses the
 * activity row's view ids, and the protected one lets a subclass such as SignDetailCardHolder bind
 * a layout with other ids. bindViews looks up the three views by the stored ids, and bindData
 * fills them from the row's item.
 */
package holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.ah3.BaseListHolder;
import com.pelverix.util.ImageLoaderUtil;

import app.response.CardItem;

/** A card of the sign-in page's activity row: its image, title and description. */
public class SignDetailHolder extends BaseListHolder {

    private ImageView imageView;

    private TextView titleView;

    private TextView descView;

    /**
     * Resource ids of the image, title and description views, fixed for each instance and read by
     * bindViews.
     */
    private final int imageId, titleId, descId;

    public SignDetailHolder(View view, Context context) {
        this(view, context, R.id.layout_sign_detail_active_iv, R.id.layout_sign_detail_active_title, R.id.layout_sign_detail_active_desc);
    }

    /** A card of the given image, title and description views. */
    protected SignDetailHolder(View view, Context context, int imageId, int titleId, int descId) {
        super(view, context);
        this.imageId = imageId;
        this.titleId = titleId;
        this.descId = descId;
    }

    @Override
    protected void bindViews(View rootView) {
        imageView = findView(imageId);
        titleView = findView(titleId);
        descView = findView(descId);
    }

    @Override
    protected void bindData() {
        // The row's data must be a CardItem; any other type fails here with a ClassCastException.
        CardItem card = (CardItem) getListItem().getData();
        titleView.setText(card.getTitle());
        descView.setText(card.getDescription());
        ImageLoaderUtil.displayPublicImage(card.getImg(), imageView, R.drawable.ic_book_default);
    }
}
