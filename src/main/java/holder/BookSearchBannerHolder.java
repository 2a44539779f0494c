/*
 * Shows a search-result banner, image and text, and sends a tap on the whole row to the banner's
 * landing target. The view ids are constructor arguments, so a subclass with another layout reuses
 * the same binding and click code.
 */
package holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.model.SearchBanner;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.LandTypeRouter;

/** A banner of the search results (type 1): its image and text; a tap opens its landing page. */
public class BookSearchBannerHolder extends BaseItemHolder implements View.OnClickListener {

    private ImageView imageView;

    private TextView descView;

    /**
     * These are the ids of the image and text views. The public constructor passes the type-1
     * layout's ids, and a subclass passes its own.
     */
    private final int imageId, descId;

    public BookSearchBannerHolder(View view, Context context) {
        this(view, context, R.id.item_book_search_banner_iv, R.id.item_book_search_banner_desc);
    }

    /** A banner of the given image and text views. */
    protected BookSearchBannerHolder(View view, Context context, int imageId, int descId) {
        super(view, context);
        this.imageId = imageId;
        this.descId = descId;
    }

    @Override
    protected void onInitViews(View view) {
        imageView = findView(imageId);
        descView = findView(descId);
        // The listener sits on the whole row, so a tap anywhere on the banner opens it.
        view.setOnClickListener(this);
    }

    @Override
    protected void onBindItem() {
        SearchBanner banner = (SearchBanner) getItem().getData();
        descView.setText(banner.getDesc());
        ImageLoaderUtil.displayPublicImage(banner.getImg(), imageView, R.drawable.ic_book_default);
    }

    @Override
    public void onClick(View v) {
        // The data is read again when the tap happens, so it follows whatever item the reused row
        // is bound to now.
        SearchBanner banner = (SearchBanner) getItem().getData();
        // A banner with no landing target ignores the tap.
        if (banner.getLand() != null) LandTypeRouter.dispatchLand(v.getContext(), banner.getLand());
    }
}
