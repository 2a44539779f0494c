/*
 * Binds a user center row with an icon, a title and an optional description line, all read from a
 * TypedListItem; a refresh rebinds everything.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.model.TypedListItem;
import com.pelverix.util.CollectionUtils;

public class UserCenterDescHolder extends BaseItemHolder {

    ImageView iconView;

    TextView titleView;

    TextView descView;

    public UserCenterDescHolder(View target, Context context) {
        super(target, context);
    }

    @Override
    protected void bindViews(View rootView) {
        iconView = findView(R.id.item_user_center_iv);
        titleView = findView(R.id.item_user_center_tv);
        descView = findView(R.id.item_user_center_desc);
    }

    @Override
    protected void bindData() {
        TypedListItem tli = (TypedListItem) getAdapterItem().getData();
        titleView.setText(tli.getTitle());
        String desc = tli.getDesc();
        // The description is set only when it has text; otherwise the view keeps its earlier text.
        if (CollectionUtils.hasText(desc)) {
            descView.setText(desc);
        }
        // A resource ID of zero leaves the icon unchanged.
        if (tli.getImgResId() != 0) {
            iconView.setImageResource(tli.getImgResId());
        }
    }

    @Override
    protected void refresh() {
        bindData();
    }

    @Override
    protected void clearData() {

    }

    @Override
    protected void onDetach() {

    }
}
