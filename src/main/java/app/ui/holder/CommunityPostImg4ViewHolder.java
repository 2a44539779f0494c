package app.ui.holder;

import android.content.Context;
import android.view.View;

import com.pelverix.R;

/** A post of the community page without images; a tap opens the post. */
public class CommunityPostImg4ViewHolder extends CommunityPostImg3ViewHolder {

    public CommunityPostImg4ViewHolder(View view, Context context) {
        super(view, context, R.id.item_community_hp_post_4_images, 0);
    }
}
