/*
 * Binds a circle-management list row whose data is a HandResource by showing its drawable resource
 * in the single icon view; refreshView simply repeats the same bind.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.model.HandResource;

/**
 * 圈子管理圈子图标设置
 *
 */
public class CircleManagerIconHolder extends BaseItemHolder2 {

    private ImageView iconView;

    public CircleManagerIconHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void bindViews(View itemView) {
        iconView = (ImageView) findView(R.id.item_circle_manager_img_icon_iv);
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected void bindData() {
        // Any other data type leaves the icon untouched, so a reused row keeps whatever image it
        // showed last.
        if(getItem().getData() instanceof HandResource){
            HandResource handResource = (HandResource) getItem().getData();
            iconView.setImageResource(handResource.getResId());
        }
    }

    @Override
    protected void refreshView() {
        this.bindData();
    }

}
