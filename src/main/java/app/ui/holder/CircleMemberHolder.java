/*
 * Shows one circle member from an IMUser: the nickname, an optional flag label and a round avatar.
 * bindData fills the text and then the image, while refreshView redoes only the text, so the
 * avatar keeps its loaded image during a refresh.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.imageview.CircleImageView;
import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.im.domain.IMUser;
import com.pelverix.util.ImageLoaderUtil;

import kit.StringUtil;

public class CircleMemberHolder extends BaseItemHolder2 {

    private CircleImageView iconView;
    private TextView nameView, flagView;

    public CircleMemberHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void bindViews(View itemView) {
        iconView = (CircleImageView) findView(R.id.item_circle_manager_member_icon_iv);
        nameView = (TextView) findView(R.id.item_circle_manager_member_name_tv);
        flagView = (TextView) findView(R.id.item_circle_manager_member_flag_tv);
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected void bindData() {
        updateName();
        updateIcon();
    }

    private void updateName() {
        if(getItem().getData() instanceof IMUser){
            IMUser iuser = (IMUser) getItem().getData();
            nameView.setText(iuser.getNickname());
            // An empty flag removes the flag view entirely (GONE), so no empty label follows the
            // name. A non-empty flag restores visibility before its text is set.
            if(StringUtil.isEmpty(iuser.getFlag())){
                flagView.setVisibility(View.GONE);
            }else {
                flagView.setVisibility(View.VISIBLE);
                flagView.setText(iuser.getFlag());
            }
        }
    }

    private void updateIcon() {
        if(getItem().getData() instanceof IMUser){
            IMUser iuser = (IMUser) getItem().getData();
            // With no avatar URL the bundled default is shown directly and the image loader is not
            // called. Otherwise the loader gets the same default as its placeholder.
            if(StringUtil.isEmpty(iuser.getAvatar())){
                iconView.setImageResource(R.drawable.ic_user_default);
            } else {
                ImageLoaderUtil.displayPublicImage(iuser.getAvatar(),iconView,R.drawable.ic_user_default);
            }
        }
    }

    @Override
    protected void refreshView() {
        updateName();
    }
}
