/*
 * Sizes a divider row in the VIP purchase list: on bind, the divider text view gets the width
 * carried by the VipListItem. Refreshing simply binds again.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.VipListItem;

public class OpenVipDividerHolder extends com.pelverix.base.BaseItemHolder2 {

    private TextView dividerText;

    public OpenVipDividerHolder(View itemView, Context myContext) {
        super(itemView, myContext);
    }

    @Override
    protected void onInitViews(View root) {
        dividerText = (TextView) findView(R.id.item_open_vip_divider_tv);
    }

    @Override
    protected void onBindItem() {
        Object target = getItem().getData();
        if (target instanceof VipListItem) {
            VipListItem listItem = (VipListItem) target;
            // The cast requires the divider's direct parent to be a LinearLayout. The params are
            // set back so the new width is laid out.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dividerText.getLayoutParams();
            layoutParams.width = listItem.getWidth();
            dividerText.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onRefreshView() {
        onBindItem();
    }

    @Override
    protected void onRecycleItem() {
    }

    @Override
    protected void onDestroy() {
    }
}
