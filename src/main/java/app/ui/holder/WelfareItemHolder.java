/*
 * Binds one welfare entry row with a title, a description, a bracketed intro, an icon and an
 * action button. The button's colours follow a GroupState kept on the item. A tap on the button
 * goes to the item's action listener, which receives the item, the button and the position.
 */
package app.ui.holder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.model.Welfare;
import com.pelverix.util.CollectionUtils;
import com.pelverix.util.ImageLoaderUtil;

import kit.StringUtil;

public class WelfareItemHolder extends BaseItemHolder2 implements View.OnClickListener {

    TextView titleView;
    TextView descView;
    TextView coinNumView;
    TextView clickButton;
    ImageView iconView;

    public WelfareItemHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void initViews(View convertView) {
        // The title and icon ids come from com.core.sdk.R; the other ids come from
        // com.pelverix.R.
        titleView=(TextView)findView(R.id.title);
        descView=(TextView)findView(com.pelverix.R.id.desc);
        coinNumView=(TextView)findView(com.pelverix.R.id.coin_num);
        clickButton=(TextView)findView(com.pelverix.R.id.click_btn);
        iconView=(ImageView)findView(R.id.icon);
    }

    @Override
    protected void onBindItem() {
        Object o=getItem().getModel();
        if(o instanceof Welfare)
        {
            Welfare welfare=(Welfare)o;
            titleView.setText(welfare.getTitle());
            descView.setText(welfare.getDesc());

            String coinNum=welfare.getIntro();

            // A non-empty intro is wrapped in parentheses, so "50" becomes "(50)". An empty or
            // null intro is shown as it is.
            if(CollectionUtils.isNotEmpty(coinNum))
            {
                coinNum="("+coinNum+")";
            }

            coinNumView.setText(coinNum);
            // The button is the only click target, and its listener is this holder.
            clickButton.setOnClickListener(this);
            clickButton.setText(welfare.getPerformDesc());
            Object o2=getItem().getState();
            // A finished state gives white text on the finished background, and an unfinished one
            // orange text on the normal background. When the state is not a GroupState, the button
            // keeps the style from its last bind.
            if(o2 instanceof GroupState)
            {
                GroupState state=(GroupState)o2;
                if(state.isFinished()){
                    clickButton.setTextColor(Color.WHITE);
                    clickButton.setBackgroundResource(com.pelverix.R.drawable.sh_bg_item_welfare_center_finished);
                }else
                {
                    clickButton.setTextColor(Color.parseColor("#FFA13B"));
                    clickButton.setBackgroundResource(com.pelverix.R.drawable.sh_bg_item_welfare_center);
                }
            }


            String iconUrl=welfare.getIcon();
            // An icon URL takes precedence over a local resource id. With neither, the view keeps
            // its current image.
            if(StringUtil.isNotEmpty(iconUrl)){
                try
                {
                    // Load failures are only printed, so the rest of the row still binds.
                    ImageLoaderUtil.displayImage2(iconUrl,iconView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else
            {
                if(welfare.getResId()>0)
                {
                    try
                    {
                        iconView.setImageResource(welfare.getResId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onRefreshView() {

    }

    @Override
    protected void onDestroy() {

    }

    @Override
    public void onClick(View v) {
        // Forwards the item, the tapped view and the holder's position to the item's own action
        // listener.
        getItem().getActionListener().onAction(getItem(),v,getPosition());
    }
}
