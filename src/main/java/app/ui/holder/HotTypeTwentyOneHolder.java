/*
 * Shows a native ad card. bindViews finds the image and two text views, onBind copies the ad's
 * title and description, and loadImages separately fetches the ad's image URL into the image view.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.util.ImageLoaderUtil;
import com.yq.adt.NativeAdResponse;

/** An ad card of the store page: the ad's image, title and description (type 21). */
public class HotTypeTwentyOneHolder extends HotItemHolder<NativeAdResponse> {

    private ImageView imageView;

    private TextView titleView;

    private TextView descView;

    @Override
    public void bindViews(View view) {
        imageView = (ImageView) view.findViewById(R.id.item_hot_21_iv);
        titleView = (TextView) view.findViewById(R.id.item_hot_21_title);
        descView = (TextView) view.findViewById(R.id.item_hot_21_desc);
    }

    @Override
    public void onBind() {
        NativeAdResponse ad = getData();
        // With no ad, the text views keep an earlier bind's text.
        if (ad == null) return;
        titleView.setText(ad.getTitle());
        descView.setText(ad.getDesc());
    }

    @Override
    public void loadImages() {
        NativeAdResponse ad = getData();
        // The default book drawable is passed along with the ad's image URL.
        if (ad != null) ImageLoaderUtil.displayPublicImage(ad.getImageUrl(), imageView, R.drawable.ic_book_default);
    }
}
