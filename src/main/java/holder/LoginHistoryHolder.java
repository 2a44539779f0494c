/*
 * Binds a User from the device's sign-in history into a row of avatar, nickname and id. The views
 * are found once at init and filled on each bind, and the holder keeps no state of its own.
 */
package holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.pelverix.R;
import com.pelverix.model.User;
import com.pelverix.util.ImageLoaderUtil;
import viewholder.BaseViewHolder;

/** An account that signed in on this device: avatar, name and id. */
public class LoginHistoryHolder extends BaseViewHolder<User, Void> {

    private ImageView avatarImage;

    private TextView nameView;

    private TextView idView;

    public LoginHistoryHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        avatarImage = find(R.id.item_login_history_avatar);
        nameView = find(R.id.item_login_history_name);
        idView = find(R.id.item_login_history_id);
    }

    @Override
    protected void onBindItem() {
        User d = getItem().getData();
        // The avatar is loaded with the user-image loader.
        ImageLoaderUtil.displayUserImage(d.getUserIconURL(), avatarImage);
        nameView.setText(d.getNickName());
        idView.setText(d.getUserID());
    }

    /**
     * The recycle, reset and destroy hooks have nothing to release, because the row holds only
     * view references.
     */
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
