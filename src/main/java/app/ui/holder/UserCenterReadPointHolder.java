/*
 * Adds a red-dot indicator to the icon row. Its visibility comes from a ReadPointConfig stored in
 * the item's extra.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.model.ReadPointConfig;
import com.pelverix.model.TypedListItem;

public class UserCenterReadPointHolder extends UserCenterIconHolder {

    View readPointView;

    public UserCenterReadPointHolder(View target, Context context) {
        super(target, context);
    }

    @Override
    protected void bindViews(View rootView) {
        // The parent's views must be looked up first, because super.bindData writes to them.
        super.bindViews(rootView);
        this.readPointView = findView(R.id.fg_user_center_tips_read_point);
    }

    @Override
    protected void bindData() {
        super.bindData();
        bindReadPoint();
    }

    private void bindReadPoint() {
        TypedListItem tli = (TypedListItem) getAdapterItem().getData();
        // The extra must be a ReadPointConfig or null; a null config hides the dot.
        ReadPointConfig readPointConfig = (ReadPointConfig) tli.getExtra();
        if (readPointConfig != null && readPointConfig.isShowReadPoint()) {
            this.readPointView.setVisibility(View.VISIBLE);
        } else {
            this.readPointView.setVisibility(View.GONE);
        }
    }
}
