/*
 * Shows a centered, cancelable dialog with two money amounts, each drawn as a large number
 * followed by a smaller currency suffix. When initViews finds that topAmount or belowAmount is
 * zero or negative, it does not show the pair. Instead it opens the single-amount change dialog
 * for whichever positive amount exists, then dismisses itself. Only when both amounts are positive
 * does it ask the user center to refresh, fill both text views and wire up the close button.
 */
package com.pelverix.widget;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.fragment.UserCenterFragment;
import com.pelverix.util.ViewUtils;

import kit.DensityUtil;

public class ReceiveDoubleChangeDialog extends BaseDialog {

    private double topAmount=0;

    private double belowAmount=0;

    private TextView topMoney,belowMoney;


    @Override
    public void initViews(View parentView) {
        this.topMoney = (TextView) parentView.findViewById(R.id.topMoney);
        this.belowMoney = (TextView) parentView.findViewById(R.id.belowMoney);
        // If either amount is not positive, the two-value layout is skipped; if both are not
        // positive, the dialog simply dismisses.
        if (topAmount <=0 || belowAmount <=0) {
            // Only one amount is usable: fall back to the single change dialog
            if (topAmount>0||belowAmount>0){
                double topTemp = 0.00;
                if (topAmount>0){
                    topTemp=topAmount;
                }
                double belowTemp = 0.00;
                if (belowAmount>0){
                    belowTemp=belowAmount;
                }
                // Passes the larger amount, treating non-positive values as zero; e.g. top 0 and
                // below 5 passes 5, while top 3 and below -1 passes 3.
                showChangeDialog(belowAmount > topAmount ?belowTemp :topTemp);
            }
            ReceiveDoubleChangeDialog.this.dismiss();
        } else {
            UserCenterFragment.notifyRefresh();
            topMoney.setText(formatMoney(String.valueOf(topAmount)));
            belowMoney.setText(formatMoney(String.valueOf(belowAmount)));
            View close = parentView.findViewById(R.id.close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReceiveDoubleChangeDialog.this.dismiss();
                }
            });
            // Passes 10dp converted to pixels, which enlarges the small close button's touch area.
            ViewUtils.expandTouchArea(close, DensityUtil.dip2px(getContext(), 10));
        }
    }


    private void showChangeDialog(double money) {
        ReceiveChangeDialog.show(host).setMoney(money).showDialog();
    }

    /**
     * String.valueOf on a double gives text like "12.5", so "12.5元" gets its first four characters
     * at 40dp and the suffix at 15dp. dip2px is needed because AbsoluteSizeSpan's int constructor
     * takes pixels.
     */
    private SpannableString formatMoney(String money) {
        String text = money + "元";
        SpannableString spannableString = new SpannableString(text);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(DensityUtil.dip2px(getContext(), 40));
        spannableString.setSpan(sizeSpan, 0, money.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan unitSpan = new AbsoluteSizeSpan(DensityUtil.dip2px(getContext(), 15));
        spannableString.setSpan(unitSpan, money.length(), text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }


    @Override
    public int getLayoutId() {
        return R.layout.dialog_receive_double_change;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getStyle() {
        return R.style.BaseAbsDialog;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public String getDialogName() {
        return "ReceiveDoubleChangeDialog";
    }
}
