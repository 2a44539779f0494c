/*
 * The base user center row, showing an icon and a title from a TypedListItem. Subclasses add their
 * own views by calling super in bindViews and bindData, then binding their extra parts.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.model.TypedListItem;

import kit.DensityUtil;

public class UserCenterIconHolder extends BaseItemHolder {

    /**
     * Static, so the pixel value is computed once and shared by every instance.
     */
    private static int iconMargin;

    ImageView iconView;

    TextView titleView;

    public UserCenterIconHolder(View target, Context context) {
        super(target, context);
    }

    @Override
    protected void bindViews(View rootView) {
        iconView = findView(R.id.item_user_center_iv);
        titleView = findView(R.id.item_user_center_tv);
    }

    @Override
    protected void bindData() {
        // Zero means the value has not been computed yet; the first bind converts 10dp to pixels
        // using the current context.
        if(iconMargin==0){
            iconMargin=DensityUtil.dip2px(getContext(),10);
        }
        TypedListItem tli=(TypedListItem)getAdapterItem().getData();
        titleView.setText(tli.getTitle());
        // A resource ID of zero leaves the icon unchanged.
        if(tli.getImgResId()!=0){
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
