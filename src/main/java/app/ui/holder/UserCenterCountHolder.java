/*
 * Binds a user center row with an icon, a title and a count badge. The count comes from the item's
 * extra when that extra is an Integer. A refresh repeats the full bind.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.model.TypedListItem;

import kit.DensityUtil;

public class UserCenterCountHolder extends BaseItemHolder {

    ImageView iconView;

    TextView titleView;

    TextView countView;

    public UserCenterCountHolder(View target, Context context) {
        super(target, context);
    }

    @Override
    protected void bindViews(View rootView) {
        iconView = findView(R.id.item_user_center_iv);
        titleView = findView(R.id.item_user_center_tv);
        countView = findView(R.id.item_user_center_red_point_msg_count);
    }

    @Override
    protected void bindData() {
        TypedListItem tli = (TypedListItem) getAdapterItem().getData();
        titleView.setText(tli.getTitle());
        // A resource ID of zero means there is no icon, and the previous image stays in place.
        if (tli.getImgResId() != 0) {
            iconView.setImageResource(tli.getImgResId());
        }
        Object extra = tli.getExtra();
        // An extra that is not an Integer, including null, leaves the badge untouched.
        if (extra instanceof Integer) {
            int ex_v = (int) (extra);

            // A count of zero or less hides the badge with INVISIBLE, which keeps its space in the
            // layout.
            if (ex_v <= 0) {
                countView.setVisibility(View.INVISIBLE);
            } else {
                // The badge width grows with the number of digits while the height stays at 14dp:
                // a count of 7 gives 14dp, 42 gives 18dp and 150 gives 20dp.
                int width = ex_v < 10 ? DensityUtil.dip2px(getContext(), 14) : (ex_v < 100 ? DensityUtil.dip2px(getContext(), 18) : DensityUtil.dip2px(getContext(), 20));
                int height = DensityUtil.dip2px(getContext(), 14);
                countView.setVisibility(View.VISIBLE);
                countView.setText(String.valueOf(ex_v));
                ViewGroup.LayoutParams layoutParams = countView.getLayoutParams();
                layoutParams.height = height;
                layoutParams.width = width;
                countView.setLayoutParams(layoutParams);
            }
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
