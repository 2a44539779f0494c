/*
 * Shows the title of a WelfareSubTitle model in one text view, and a refresh binds it again.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.model.WelfareSubTitle;

public class WelfareSubTitleHolder extends BaseItemHolder2 {

    private TextView subTitleView;

    public WelfareSubTitleHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void initViews(View convertView) {
        subTitleView=(TextView)findView(R.id.item_welfare_center_sub_title_tv);
    }

    @Override
    protected void onBindItem() {
        // A model of any other type leaves the previous text in place.
        if(getItem().getModel() instanceof WelfareSubTitle)
        {
            WelfareSubTitle subTitle=(WelfareSubTitle)getItem().getModel();
            subTitleView.setText(subTitle.getTitle());
        }
    }

    @Override
    protected void onRefreshView() {
        // Refresh is a full rebind, so a changed title on the same item is shown.
        onBindItem();
    }

    @Override
    protected void onDestroy() {

    }
}
