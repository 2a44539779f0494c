/*
 * Binds a welfare task row with a circular icon, a name, a description, a reward text and a small
 * flag image, all from a Welfare model. Text and images are bound by separate methods, so
 * onRefreshView can update the texts without reloading images.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.imageview.CircleImageView;
import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.model.Welfare;
import com.pelverix.util.ImageLoaderUtil;

import kit.StringUtil;

public class WelfareTaskHolder extends BaseItemHolder2 {

    private CircleImageView iconView;

    private TextView nameView;

    private TextView descView;

    private ImageView flagView;

    private TextView rewardView;

    public WelfareTaskHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void initViews(View convertView) {
        iconView=(CircleImageView)findView(R.id.item_welfare_center_task_item_icon);
        nameView=(TextView)findView(R.id.item_welfare_center_task_item_name);
        descView=(TextView)findView(R.id.item_welfare_center_task_item_desc);
        flagView=(ImageView)findView(R.id.item_welfare_center_task_item_right_flag1_iv);
        rewardView=(TextView)findView(R.id.item_welfare_center_task_item_right_reward_tv);
    }

    @Override
    protected void onBindItem() {
        bindText();
        bindImages();
    }

    private void bindText()
    {
        if(getItem().getModel() instanceof Welfare)
        {
            Welfare welfare=(Welfare)getItem().getModel();
            nameView.setText(welfare.getTitle());
            descView.setText(welfare.getDesc());
            // The intro is shown here as it is, without the parentheses used by the other welfare
            // row.
            rewardView.setText(welfare.getIntro());
        }
    }

    private void bindImages()
    {
        if(getItem().getModel() instanceof Welfare)
        {
            Welfare welfare=(Welfare)getItem().getModel();
            String iconUrl=welfare.getIcon();
            // An empty icon URL leaves the view's current image, so a recycled row may still show
            // the previous task's icon.
            if(StringUtil.isNotEmpty(iconUrl))
            {
                try {
                    // Load failures are only printed, and the flag image is still attempted.
                    ImageLoaderUtil.displayImage2(iconUrl,iconView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String littleIcon=welfare.getLittleIcon();
            // The flag image is loaded only when its URL is not empty, and otherwise the flag
            // keeps its current image.
            if(StringUtil.isNotEmpty(littleIcon))
            {
                try
                {
                    ImageLoaderUtil.displayImage2(littleIcon,flagView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }



    @Override
    protected void onRefreshView() {
        // Only the texts are rebound here, and both images stay as they are.
        bindText();
    }

    @Override
    protected void onDestroy() {

    }
}
