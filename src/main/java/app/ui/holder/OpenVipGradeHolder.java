/*
 * Binds one VIP plan option: its title, its price to two decimals, a per-day price, an optional
 * corner badge, and a checked or unchecked background. The model and the extra are checked
 * separately, so either can be bound without the other. Refresh reruns the full bind, and that is
 * how a change to the GradeCheckState extra reaches the background.
 */
package app.ui.holder;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.LinearLayout;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.model.VipProduct;

import java.util.Locale;

import kit.StringUtil;

public class OpenVipGradeHolder extends BaseItemHolder2
{
    private AppCompatTextView leftFlagTv;
    private LinearLayout gradeRootLayout;
    private AppCompatTextView oriPriceTv;
    private AppCompatTextView avgPriceTv;
    private AppCompatTextView privilegeTitleTv;

    public OpenVipGradeHolder(View view, Context context)
    {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view)
    {
        leftFlagTv = (AppCompatTextView) findView(R.id.item_open_vip_left_flag);
        gradeRootLayout = (LinearLayout) findView(R.id.item_open_vip_grade_root_layout);
        oriPriceTv = (AppCompatTextView) findView(R.id.item_open_vip_ori_price_tv);
        privilegeTitleTv = (AppCompatTextView) findView(R.id.item_open_vip_privilege_title_tv);
        avgPriceTv = (AppCompatTextView) findView(R.id.item_open_vip_avg_price_tv);
    }

    @Override
    protected void onBindItem()
    {
        if (this.getItem().getModel() instanceof VipProduct)
        {
            VipProduct vp = (VipProduct) this.getItem().getModel();
            this.privilegeTitleTv.setText(vp.getTitle());
            double money = vp.getMoney();
            // Formatting uses the device locale, so a price of 30 shows as "30.00" or "30,00"
            // depending on the decimal separator.
            String priceStr = String.format(Locale.getDefault(), "%.2f", money);

            this.oriPriceTv.setText(priceStr);
            // The per-day price is the price divided by the count, so 30 over 30 gives
            // "仅需1.00元/天". A count of 0 gives Infinity, or NaN when the price is also 0, and %.2f
            // prints that as text rather than throwing.
            float avgPrice = (float) (money / vp.getCount());
            String avgPriceStr = String.format(Locale.getDefault(), "仅需%.2f元/天", avgPrice);
            this.avgPriceTv.setText(avgPriceStr);
            String cornerMark = vp.getCornerMark();

            // An empty corner mark hides the badge, and a non-empty one shows it with that text,
            // so a reused row never keeps an old badge.
            if (StringUtil.isEmpty(cornerMark))
            {
                this.leftFlagTv.setVisibility(View.GONE);
            } else
            {
                this.leftFlagTv.setVisibility(View.VISIBLE);
                this.leftFlagTv.setText(cornerMark);
            }
        }

        // Items without a GradeCheckState extra keep whatever background the row already had.
        if (this.getItem().getExtra() instanceof GradeCheckState)
        {
            GradeCheckState checkState = (GradeCheckState) this.getItem().getExtra();
            if (checkState.isChecked())
            {
                this.gradeRootLayout.setBackgroundResource(R.drawable.sh_ad_privilege_grade_item_checked);
            } else
            {
                this.gradeRootLayout.setBackgroundResource(R.drawable.sh_ad_privilege_grade_item_uncheck);
            }
        }
    }

    @Override
    protected void onRecycleItem()
    {

    }

    @Override
    protected void onRefreshView()
    {
        onBindItem();
    }

    @Override
    protected void onDestroy()
    {

    }
}
