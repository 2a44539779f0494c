/*
 * Shows one private conversation from a ChatUserEntry. The views are found once, and each bind
 * writes the other user's avatar and name, the last message label, the formatted last time and the
 * unread count.
 */
package holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.im.domain.ChatUserEntry;
import com.pelverix.util.ImageLoaderUtil;

/** A private conversation: the other user's avatar and name, the last message, its time and the unread count. */
public class PrivateLetterHolder extends BaseItemHolder2 {

    private ImageView avatarImage;

    private TextView nameView;

    private TextView labelView;

    private TextView timeView;

    private TextView unreadView;

    public PrivateLetterHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        avatarImage = findView(R.id.item_private_letter_layout_avatar);
        nameView = findView(R.id.item_private_letter_layout_name);
        labelView = findView(R.id.item_private_letter_layout_label);
        timeView = findView(R.id.item_private_letter_layout_time);
        unreadView = findView(R.id.item_private_letter_layout_unread);
    }

    @Override
    protected void onBindItem() {
        ChatUserEntry d = (ChatUserEntry) getItem().getData();
        // A missing user passes a null avatar URL to the loader and shows an empty name, instead
        // of failing on a null user.
        ImageLoaderUtil.displayUserImage(d.getUser() == null ? null : d.getUser().getAvatar(), avatarImage);
        nameView.setText(d.getUser() == null ? "" : d.getUser().getDisplayName());
        labelView.setText(d.getLabel());
        timeView.setText(kit.DateUtil2.formatDate(d.getLastTime()));
        // The badge text is empty for a zero or negative count, so 3 shows "3" and 0 shows
        // nothing; only the text changes, not the view's visibility.
        unreadView.setText(d.getUnreadCount() > 0 ? String.valueOf(d.getUnreadCount()) : "");
    }
}
