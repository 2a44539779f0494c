/*
 * Renders a user in a selectable list: the nickname, an avatar loaded through the image utility,
 * and a check box that mirrors the item's SelectionState. Only onBindItem writes to the views; the
 * refresh, recycle and scroll callbacks are empty, so a selection change appears only after the
 * item is bound again.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.RecyclerViewHolder;

import com.pelverix.R;
import com.pelverix.im.domain.IMUser;
import com.pelverix.selection.SelectionState;
import com.pelverix.util.ImageLoaderUtil;

public class IMUserHolder extends RecyclerViewHolder<IMUser, SelectionState> {

    ImageView avatarView;
    TextView nameView;
    /**
     * Holds the most recently bound user and is replaced on every bind.
     */
    IMUser user;

    CheckBox checkBox;

    private final String TAG= IMUserHolder.class.getSimpleName();

    public IMUserHolder(View target, Context cnt) {
        super(target, cnt);
    }

    @Override
    protected void onInitViews(View rootView) {
        this.avatarView=find(R.id.iv_item_uf_list_icon);
        this.nameView=find(R.id.tv_item_uf_list_user_name);
        this.checkBox=find(R.id.cb_select);
    }

    @Override
    protected void onBindItem() {
        user= getItem().getData();
        // A null user leaves the name, avatar and check box as the earlier bind set them.
        if(user==null) return;
        nameView.setText(user.getNickname());
        ImageLoaderUtil.displayUserImage(user.getAvatar(),avatarView);

        // The state must be non-null. The check box is set in both branches because rows are
        // reused.
        SelectionState ss = getItem().getState();
        if (ss.isSelected()) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
    }

    @Override
    protected void onDestroy() {
        onRecycleItem();
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {

    }

    @Override
    public void onScroll(ViewGroup parent, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(ViewGroup parent, int state) {

    }

}
