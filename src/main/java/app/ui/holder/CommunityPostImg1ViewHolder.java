package app.ui.holder;

import android.content.Context;
import android.view.View;

import com.pelverix.R;

/** A post of the community page with up to 1 of its images; a tap opens the post. */
public class CommunityPostImg1ViewHolder extends CommunityPostImg3ViewHolder {

    public CommunityPostImg1ViewHolder(View view, Context context) {
        super(view, context, R.id.item_community_hp_post_2_images, 1);
    }
}
