/*
 * Shelf row that shows either an ad item or a banner. bindViews looks up the container, image and
 * title and fixes the image height once. bindData then clears the container and fills the row
 * according to the data's runtime type.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.ah3.BaseListHolder;
import ad.model.AdBanner;
import com.pelverix.model.AdvItem;
import com.pelverix.util.ImageLoaderUtil;
import holder.BookAdvHolder;

/** An ad row of the shelf: the ad's own view (AdvItem), or a banner's image and title (AdBanner). */
public class AdvHolder extends BaseListHolder {

    /**
     * Pixel height written straight into the image's layout params in bindViews.
     */
    private final int height;

    private FrameLayout container;

    private ImageView imageView;

    private TextView titleView;

    public AdvHolder(View view, Context context, int height) {
        super(view, context);
        this.height = height;
    }

    @Override
    protected void bindViews(View rootView) {
        container = findView(R.id.item_bs_adv_container);
        imageView = findView(R.id.item_bs_adv_iv);
        titleView = findView(R.id.item_bs_adv_title);
        imageView.getLayoutParams().height = height;
    }

    @Override
    protected void bindData() {
        Object data = getListItem().getData();
        // Holders are reused, so without this a previous ad's view would stay in the container.
        container.removeAllViews();
        // If the data is neither type, only the container is cleared, and the title and image keep
        // what an earlier bind set.
        if (data instanceof AdvItem) {
            AdvItem adv = (AdvItem) data;
            titleView.setText(adv.getDavTitle());
            // The image shows only when the ad has no view of its own; otherwise it is hidden and
            // the ad's view fills the container.
            imageView.setVisibility(adv.getAdvView() == null ? View.VISIBLE : View.GONE);
            BookAdvHolder.showAd(container, adv);
        } else if (data instanceof AdBanner) {
            AdBanner banner = (AdBanner) data;
            titleView.setText(banner.getTitle());
            imageView.setVisibility(View.VISIBLE);
            ImageLoaderUtil.displayPublicImage(banner.getImageUrl(), imageView, R.drawable.ic_book_default);
        }
    }
}
