/*
 * Shows a followed user's nickname and signature. Binding and refreshing both set these two texts,
 * and the empty-state hook called during binding does nothing.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import viewholder.BaseViewHolder;

import com.pelverix.R;
import com.pelverix.model.UserFollow;

public class UserFollowHolder extends BaseViewHolder<UserFollow,Void> {

    ImageView iconView;
    TextView nameView;
    TextView signatureView;

    private final String TAG=UserFollowHolder.class.getSimpleName();

    public UserFollowHolder(View target, Context cnt) {
        super(target, cnt);
    }

    @Override
    protected void onInitViews(View rootView) {
        this.iconView=find(R.id.iv_item_uf_list_icon);
        this.nameView=find(R.id.tv_item_uf_list_user_name);
        this.signatureView=find(R.id.tv_item_uf_list_signature);
    }

    @Override
    protected void onBindItem() {
        bindData();
        bindEmpty();
    }

    @Override
    protected void onRefreshView() {
        bindData();
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onDestroy() {
        onRecycleItem();
    }

    /**
     * The data is read without a null check, so every bound item must carry a UserFollow.
     */
    private void bindData() {
        this.nameView.setText(getItem().getData().getUserNickName());
        this.signatureView.setText(getItem().getData().getUserSignature());
    }

    private void bindEmpty() {

    }

    @Override
    protected void onResetViews() {

    }
}
