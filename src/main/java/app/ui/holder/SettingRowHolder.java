/*
 * Binds a settings row: the option text, an optional right arrow, and a highlight color when the
 * option is selected.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import viewholder.BaseViewHolder;

import com.pelverix.R;
import com.pelverix.model.OptionItem;

public class SettingRowHolder extends BaseViewHolder<OptionItem, Void> {

    TextView titleView;
    ImageView arrowView;

    public SettingRowHolder(View target, Context cnt) {
        super(target, cnt);
    }

    @Override
    protected void onInitViews(View rootView) {
        titleView=find(R.id.item_user_center_row_tv);
        arrowView=find(R.id.item_user_center_row_arrow_right);
    }

    /**
     * Visibility and color are set in both branches so that a reused row doesn't keep the previous
     * option's look.
     */
    @Override
    protected void onBindItem() {
        OptionItem oi=getItem().getData();
        titleView.setText(oi.getText());
        if(oi.isShowArraw()){
            arrowView.setVisibility(View.VISIBLE);
        }else{
            arrowView.setVisibility(View.GONE);
        }
        if(oi.isSelected()){
            // Selected rows use the col_18B0F4 color resource and all other rows use col_525252.
            titleView.setTextColor(getMyContext().getResources().getColor(R.color.col_18B0F4));
        }else{
            titleView.setTextColor(getMyContext().getResources().getColor(R.color.col_525252));
        }
    }

    /**
     * A refresh updates only the text; changes to the arrow or the color need a full bind.
     */
    @Override
    protected void onRefreshView() {
        titleView.setText(getItem().getData().getText());
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onDestroy() {
        // Only the title reference is released here.
        this.titleView=null;
    }

    @Override
    protected void onResetViews() {

    }

}
