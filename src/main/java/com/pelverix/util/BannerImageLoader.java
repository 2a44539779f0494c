/*
 * Adapts Universal Image Loader to the banner library's loader. Each page's source becomes a URL,
 * which is loaded with memory and disk caching and shows a default advert picture while loading
 * and on failure.
 */
package com.pelverix.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.pelverix.R;
import com.pelverix.model.BannerModel;

/** Fills a banner page with its picture (a BannerModel's icon or a URL); rounded corners on request. */
public class BannerImageLoader extends com.youth.banner.loader.ImageLoader {

    private final boolean rounded;

    public BannerImageLoader() {
        this(false);
    }

    public BannerImageLoader(boolean rounded) {
        this.rounded = rounded;
    }

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // A BannerModel gives its icon; anything else is turned into text, so a null path becomes
        // the string "null".
        String url = path instanceof BannerModel ? ((BannerModel) path).getIcon() : String.valueOf(path);
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_advert_default).showImageOnFail(R.drawable.ic_advert_default)
                .cacheInMemory(true).cacheOnDisk(true);
        if (rounded) {
            // Corner radius of 8 dp in pixels; at a density of 2.75 this is 8 × 2.75 = 22 pixels.
            options.displayer(new RoundedBitmapDisplayer(Math.round(8 * context.getResources().getDisplayMetrics().density)));
        }
        // ImageLoader rejects display calls before it is initialised, so the default picture is
        // shown instead.
        if (!ImageLoader.getInstance().isInited()) {
            imageView.setImageResource(R.drawable.ic_advert_default);
            return;
        }
        ImageLoader.getInstance().displayImage(url, imageView, options.build());
    }
}
