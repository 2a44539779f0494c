/*
 * Shows one message-centre entry from a BannerItem. onInitViews looks up the cover and title views
 * once, and onBindItem fills them from the bound item on each bind. The recycle, reset and destroy
 * hooks do nothing, so the holder keeps only its views.
 */
package holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.pelverix.R;
import com.pelverix.model.BannerItem;
import com.pelverix.util.ImageLoaderUtil;
import viewholder.BaseViewHolder;

/** A message of the message centre: its image and title. */
public class MessageCenterHolder extends BaseViewHolder<BannerItem, Void> {

    private ImageView coverImage;

    private TextView titleView;

    public MessageCenterHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        coverImage = find(R.id.item_msg_center_cover);
        titleView = find(R.id.item_msg_center_title);
    }

    @Override
    protected void onBindItem() {
        BannerItem d = getItem().getData();
        // The default picture is set first so a reused row does not keep the last item's cover
        // while the new one loads; the loader is also given the same drawable as its fallback.
        coverImage.setImageResource(R.drawable.ic_book_default);
        ImageLoaderUtil.displayPublicImage(d.getCoverUrl(), coverImage, R.drawable.ic_book_default);
        titleView.setText(d.getTitle());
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
