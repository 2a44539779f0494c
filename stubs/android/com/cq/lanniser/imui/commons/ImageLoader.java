// Stand-in for the renamed Aurora IMUI chat views (com.cq.lanniser.imui, not served): loads the pictures of the message list.
package com.cq.lanniser.imui.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadAvatarImage(ImageView avatarImageView, String string);

    void loadImage(ImageView imageView, String string);

    void loadVideo(ImageView imageCover, String uri);
}
