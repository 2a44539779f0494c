/*
 * Binds a circle member from an IMUser for removal. onInitViews finds the avatar, name and remove
 * button once and sends button taps to this holder, and onBindItem fills them. onClick passes the
 * tap and the current position to the item's dispatchClick, so the removal itself is left to the
 * item's listener.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.im.domain.IMUser;
import com.pelverix.util.ImageLoaderUtil;

/** A member of a reading circle that its manager may remove: avatar, name and a remove button. */
public class DeleteMemberViewHolder extends BaseItemHolder2 implements View.OnClickListener {

    private ImageView avatarImage;

    private TextView nameView;

    private TextView deleteButton;

    public DeleteMemberViewHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        avatarImage = findView(R.id.item_circle_manager_delete_member_layout_avatar);
        nameView = findView(R.id.item_circle_manager_delete_member_layout_name);
        deleteButton = findView(R.id.item_circle_manager_delete_member_layout_delete);
        deleteButton.setOnClickListener(this);
    }

    @Override
    protected void onBindItem() {
        IMUser d = (IMUser) getItem().getData();
        ImageLoaderUtil.displayUserImage(d.getAvatar(), avatarImage);
        nameView.setText(d.getDisplayName());
        deleteButton.setText("移除");
    }

    @Override
    public void onClick(View v) {
        // The position is read at tap time, so after rows shift the listener gets the row that is
        // shown now.
        getItem().dispatchClick(v, getItemPosition());
    }
}
