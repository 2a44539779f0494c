/*
 * Shows a banner image. bindViews finds the image view and onBind sets nothing, so loadImages
 * alone fetches the banner's picture into that view.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;

import com.pelverix.R;
import com.pelverix.model.BannerItem2;
import com.pelverix.util.ImageLoaderUtil;

/** A banner between the store page's sections: its image (type 15). */
public class HotTypeFifteenHolder extends HotItemHolder<BannerItem2> {

    private ImageView imageView;

    @Override
    public void bindViews(View view) {
        imageView = (ImageView) view.findViewById(R.id.item_hot_15_iv);
    }

    @Override
    public void onBind() {
    }

    @Override
    public void loadImages() {
        BannerItem2 banner = getData();
        // A missing banner skips loading, so the view keeps its previous image.
        if (banner == null) return;
        ImageLoaderUtil.displayPublicImage(banner.getImg(), imageView, R.drawable.ic_book_default);
    }
}
