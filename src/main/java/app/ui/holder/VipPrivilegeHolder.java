/*
 * Binds one VIP privilege row: an icon taken from the drawable resource id that the model carries,
 * and a description text. Any other model type, or a null model, leaves both views as they were.
 * Refresh reruns the bind.
 */
package app.ui.holder;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.model.VipPrivilege;

public class VipPrivilegeHolder extends BaseItemHolder2
{
    private AppCompatImageView iconIv;
    private AppCompatTextView descTv;

    public VipPrivilegeHolder(View view, Context context)
    {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view)
    {
        iconIv = (AppCompatImageView) findView(R.id.item_open_vip_privilege_icon_iv);
        descTv = (AppCompatTextView) findView(R.id.item_open_vip_privilege_desc_tv);
    }

    @Override
    protected void onBindItem()
    {
        if (this.getItem().getModel() instanceof VipPrivilege)
        {
            VipPrivilege privilege = (VipPrivilege) this.getItem().getModel();
            // The value is passed straight to setImageResource, so it must be a valid drawable
            // resource id.
            iconIv.setImageResource(privilege.getPrivilegeIcon());
            descTv.setText(privilege.getPrivilegeDesc());
        }
    }

    @Override
    protected void onRecycleItem()
    {

    }

    @Override
    protected void onRefreshView()
    {
        onBindItem();
    }

    @Override
    protected void onDestroy()
    {

    }
}
