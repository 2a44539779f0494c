/*
 * Shows an IM user in the invite list with its invite state, and reports taps on the invite button
 * by row position. Callers bind through bind(item, position), not setItem alone, because bind
 * records the position that a tap later passes to the listener. Binding fills the name and avatar
 * and then refreshes the button. A change of state only needs onRefreshView, which rewrites the
 * button's label.
 */
package holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.im.domain.IMUser;
import com.pelverix.util.ImageLoaderUtil;

import cn.iwgang.familiarrecyclerview.RecyclerViewHolder;

/** A user who may be invited to a reading circle: avatar, name and the invite button, which tells the listener the row's position. */
public class InviteUserHolder extends RecyclerViewHolder<IMUser, InviteItemState> implements View.OnClickListener {

    public interface Listener {
        void onItemClick(int position);
    }

    private final Listener listener;

    private ImageView avatarView;

    private TextView nameView;

    private TextView inviteButton;

    /**
     * Only bind sets this field. It stays 0 when setItem is called directly, so a tap then reports
     * position 0.
     */
    private int position;

    public InviteUserHolder(View view, Context context, Listener listener) {
        super(view, context);
        this.listener = listener;
    }

    /** Binds the given row at the given position. */
    public void bind(com.core.sdk.ui.adapter.ListItem<IMUser, InviteItemState> item, int position) {
        // The position is stored before setItem, so it is already in place when the item is set.
        this.position = position;
        setItem(item);
    }

    @Override
    protected void onInitViews(View rootView) {
        avatarView = find(R.id.item_user_invite_list_avatar);
        nameView = find(R.id.item_user_invite_list_name);
        inviteButton = find(R.id.item_user_invite_list_invite);
        inviteButton.setOnClickListener(this);
    }

    @Override
    protected void onBindItem() {
        IMUser user = getItem().getData();
        nameView.setText(user.getDisplayName());
        ImageLoaderUtil.displayUserImage(user.getAvatar(), avatarView);
        // Calling onRefreshView here keeps the code that sets the button's label in one place.
        onRefreshView();
    }

    @Override
    protected void onRefreshView() {
        InviteItemState state = getItem().getState();
        // A missing state counts as not invited, so the button shows the invite label.
        boolean invited = state != null && state.getState() == InviteItemState.INVITED;
        inviteButton.setText(invited ? "已邀请" : "邀请");
    }

    @Override
    protected void onRecycleItem() {
    }

    @Override
    protected void onDestroy() {
    }

    /**
     * Scroll events need no action for this row.
     */
    @Override
    public void onScrollStateChanged(ViewGroup parent, int state) {
    }

    @Override
    public void onScroll(ViewGroup parent, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onClick(View v) {
        // Without a listener, the tap is ignored.
        if (listener != null) listener.onItemClick(position);
    }
}
