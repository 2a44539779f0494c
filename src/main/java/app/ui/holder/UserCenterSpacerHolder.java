/*
 * A blank spacer row whose height comes from the item's extra; a refresh applies the size again.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;

import com.pelverix.base.BaseItemHolder;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.TypedListItem;

import kit.UriUtil;

public class UserCenterSpacerHolder extends BaseItemHolder {

    public UserCenterSpacerHolder(View target, Context context) {
        super(target, context);
    }

    @Override
    protected void bindViews(View rootView) {

    }

    @Override
    protected void bindData() {
        TypedListItem tli = (TypedListItem) getAdapterItem().getData();
        // The instanceof check already excludes null. An extra that is not an Integer leaves the
        // size unchanged.
        if (tli.getExtra() != null && tli.getExtra() instanceof Integer) {
            int heightPX = (int) (tli.getExtra());
            // The width is the full screen width and the height is the extra read as pixels, e.g.
            // an extra of 20 gives a spacer 20 px tall.
            UriUtil.setLayoutParamsByPX(getContentView(), SupperApplication.getScreenWidth(), heightPX);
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
