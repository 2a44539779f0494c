/*
 * Binds a circle-management title row from a CircleManagerItem, showing the title text and a right
 * arrow that each item shows or removes. Views are looked up once in bindViews, and refreshView
 * reruns the same bind.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.model.CircleManagerItem;

/**
 * 圈子管理标题Item
 *
 */
public class CircleManagerTitleHolder extends BaseItemHolder2 {

    private TextView titleView;
    private ImageView rightArrowView;

    public CircleManagerTitleHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void bindViews(View itemView) {
        titleView = (TextView) findView(R.id.item_circle_manager_title_tv);
        rightArrowView = (ImageView) findView(R.id.item_circle_manager_title_right_iv);
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected void bindData() {
        if(getItem().getData() instanceof CircleManagerItem){
            CircleManagerItem managerItem = (CircleManagerItem) getItem().getData();
            titleView.setText(managerItem.getTitle());
            // Both branches set visibility explicitly because the holder is reused, so a recycled
            // row cannot keep the previous item's arrow state. GONE also removes the arrow's
            // layout space.
            if(!managerItem.isShowRight()){
                rightArrowView.setVisibility(View.GONE);
            }else {
                rightArrowView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void refreshView() {
        this.bindData();
    }

}
