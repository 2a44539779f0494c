/*
 * Lays out a community post's images in a horizontal strip and opens the post when it is tapped.
 * The public constructor uses the three-image container, and subclasses pass their own container
 * id and image limit through the protected constructor. Each bind rebuilds the strip from the
 * PostItem's image list, and a tap hands the post's land to LandTypeRouter.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.model.PostItem;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.LandTypeRouter;

import java.util.List;
import kit.DensityUtil;

/** A post of the community page with up to 3 of its images; a tap opens the post. */
public class CommunityPostImg3ViewHolder extends BaseItemHolder2 implements View.OnClickListener {

    private LinearLayout imagesView;

    private final int imagesId, maxImages;

    public CommunityPostImg3ViewHolder(View view, Context context) {
        this(view, context, R.id.item_community_hp_post_3_images, 3);
    }

    /** A post showing up to maxImages images in the given layout. */
    protected CommunityPostImg3ViewHolder(View view, Context context, int imagesId, int maxImages) {
        super(view, context);
        this.imagesId = imagesId;
        this.maxImages = maxImages;
    }

    @Override
    protected void onInitViews(View view) {
        imagesView = findView(imagesId);
        view.setOnClickListener(this);
    }

    @Override
    protected void onBindItem() {
        // Holders are reused, so without this a recycled row would keep the previous post's images
        // and then add new ones after them.
        imagesView.removeAllViews();
        List<String> imgs = ((PostItem) getItem().getData()).getImgs();
        // Stops at the end of the list or at maxImages, whichever comes first. A null list adds
        // nothing, and a limit of 0 leaves the strip empty. With 5 images and a limit of 3,
        // indices 0 to 2 are shown.
        for (int i = 0; imgs != null && i < imgs.size() && i < maxImages; i++) {
            ImageView image = new ImageView(getContext());
            image.setImageResource(R.drawable.ic_book_default);
            ImageLoaderUtil.displayPublicImage(imgs.get(i), image, R.drawable.ic_book_default);
            // Width 0 with weight 1 splits the strip evenly among the added images, each 90dp
            // high.
            imagesView.addView(image, new LinearLayout.LayoutParams(0, DensityUtil.dip2px(getContext(), 90), 1f));
        }
    }

    @Override
    public void onClick(View v) {
        PostItem post = (PostItem) getItem().getData();
        // A post without a land ignores the tap.
        if (post.getLand() != null) LandTypeRouter.dispatchLand(v.getContext(), post.getLand());
    }
}
