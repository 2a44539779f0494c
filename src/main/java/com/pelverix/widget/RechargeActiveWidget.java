/*
 * Compound layout that inflates a discount card and shows a one-digit discount on a wheel the user
 * cannot scroll, with an optional countdown, bonus text and buy tip. All three constructors run
 * init, which inflates the layout, caches screen density and looks up the child views. setData
 * must run before startWheelToIndex, since it installs the wheel adapter and picks the starting
 * item. Its isPlaying flag chooses between a compact, animated card and a full-size card with a
 * timer. Wheel text comes from DiscountWheelAdapter over a rotated copy of the digit list.
 */
package com.pelverix.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.widget.wheel.WheelView;
import com.pelverix.widget.wheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kit.StringUtil;

public class RechargeActiveWidget extends RelativeLayout {
    private RelativeLayout mContent, mNumLayout;
    private TextView mZhe, mBTip;
    private TextTimer mTimer;
    private ImageView mBagImg;
    private WheelView mWheel;
    private TextView mBonus;
    /**
     * Base digits that getDiscountList rotates into the wheel's items.
     */
    private static final List<String> oData = Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9");
    private float mDensity;

    private int dip2px(float value) {
        // Adding 0.5 rounds to the nearest pixel instead of truncating; e.g. at density 1.5, 307dp
        // gives 460.5 + 0.5, which casts to 461.
        return (int) (this.mDensity * value + 0.5F);
    }

    public RechargeActiveWidget(Context context) {
        super(context);
        init(context);
    }

    public RechargeActiveWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RechargeActiveWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View.inflate(context, R.layout.layout_recharge_active, this);
        mDensity = context.getResources().getDisplayMetrics().density;
        mContent = (RelativeLayout) findViewById(R.id.dialog_recharge_active_content);
        mNumLayout = (RelativeLayout) findViewById(R.id.dialog_recharge_active_num_layout);
        mZhe = (TextView) findViewById(R.id.dialog_recharge_active_zhe);
        mTimer = (TextTimer) findViewById(R.id.dialog_recharge_active_time_picker);
        mBagImg = (ImageView) findViewById(R.id.dialog_recharge_active_red_bag);
        mWheel = (WheelView) findViewById(R.id.dialog_recharge_active_wheel);
        mBonus = (TextView) findViewById(R.id.dialog_recharge_active_bonus);
        mBTip = (TextView) findViewById(R.id.dialog_recharge_active_b_tip);
    }

    public void setData(int disCountIndex, long duration, String bonus, boolean isPlaying) {
        setData(disCountIndex, duration, bonus, "", isPlaying);
    }


    public void setData(int disCountIndex, long duration, String bonus, String buytip, boolean isPlaying) {
        mWheel.setVisibleItems(3);
        mWheel.setViewAdapter(new DiscountWheelAdapter(getContext(), getDiscountList(disCountIndex), isPlaying));
        // Disabled and unfocusable so touches do not move the wheel; it is positioned from code
        // through setCurrentItem and scroll.
        mWheel.setEnabled(false);
        mWheel.setFocusable(false);
        if (isPlaying) {
            int width = dip2px(307);
            int height = dip2px(164);
            // Scale from a 360dp design width down to the 307dp compact card, about 0.853. Each
            // margin below is multiplied by it, e.g. a 40px top margin becomes 34px. Any margin
            // not passed through is reset to zero.
            float ratio = width * 1.0f / dip2px(360);

            RelativeLayout.LayoutParams mNumLayoutLp = (LayoutParams) mNumLayout.getLayoutParams();
            mNumLayoutLp.setMargins(0, (int) (mNumLayoutLp.topMargin * ratio), (int) (mNumLayoutLp.rightMargin * ratio), 0);
            LayoutParams timerLp = (LayoutParams) mTimer.getLayoutParams();
            timerLp.setMargins((int) (timerLp.leftMargin * ratio), (int) (timerLp.topMargin * ratio), 0, 0);
            LayoutParams bonusLp = (LayoutParams) mBonus.getLayoutParams();
            bonusLp.setMargins((int) (bonusLp.leftMargin * ratio), (int) (bonusLp.topMargin * ratio), (int) (bonusLp.rightMargin * ratio), 0);

            mContent.getLayoutParams().width = width;
            mContent.getLayoutParams().height = height;
            mBagImg.getLayoutParams().width = width;
            mBagImg.getLayoutParams().height = height;

            mZhe.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            mZhe.setPadding(0, 0, dip2px(5), dip2px(3));

            mTimer.setVisibility(View.INVISIBLE);
            mBonus.setVisibility(View.GONE);
            mBTip.setVisibility(View.GONE);

            // Full width with compact height; the rounded background below clips the card's
            // corners at a 10dp radius.
            checkSelfLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(),
                    BitmapFactory.decodeResource(getResources(), R.drawable.dialog_recharge_active_bg));
            roundedBitmapDrawable.setCornerRadius(dip2px(10));
            setBackground(roundedBitmapDrawable);

            mWheel.setInterpolator(new LogInterpolator());
            // Starts on the last of nine items, which is the digit just before the chosen discount
            // (discount 3 ends with "2"), so scrolling to index 0 later lands on the discount.
            mWheel.setCurrentItem(mWheel.getViewAdapter().getCount() - 1);
        } else {
            mTimer.setVisibility(View.VISIBLE);
            mTimer.setTextBackgroundColor(0x80FFFFFF);
            mTimer.setDayHasBackground(true);
            mTimer.setColonColor(0xFFFFFFFF);
            mTimer.setTextColor(0xFFFFFFFF);
            mTimer.setDuration(duration);
            // Static mode shows the discount right away, since item 0 of the rotated list is that
            // digit.
            mWheel.setCurrentItem(0);
            mZhe.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
            checkSelfLayout(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(210));
            setBackgroundResource(R.drawable.dialog_recharge_active_bg);

            if (!StringUtil.isEmpty(bonus)) {
                mBonus.setText(bonus);
                mBonus.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the empty bonus and tip slots taking space,
                // unlike the compact mode.
                mBonus.setVisibility(View.INVISIBLE);
            }
            if (!StringUtil.isEmpty(buytip)) {
                mBTip.setText(buytip);
                mBTip.setVisibility(View.VISIBLE);
            } else {
                mBTip.setVisibility(View.INVISIBLE);
            }
        }
        // Needed because the layout params above were edited in place, which by itself does not
        // trigger a new layout pass.
        requestLayout();
    }

    public void startWheelToIndex(int index, int duration) {
        if (null != mWheel) {
            // scroll takes a relative item count, so the target index is turned into a difference;
            // e.g. moving from item 8 to index 0 passes -8.
            mWheel.scroll(index - mWheel.getCurrentItem(), duration);
        }
    }

    private void checkSelfLayout(int width, int height) {
        // A widget that has not been attached yet may have no params, so new ones are created;
        // otherwise the existing object is edited and takes effect on the next layout.
        if (getLayoutParams() == null) {
            setLayoutParams(new ViewGroup.LayoutParams(width, height));
        } else {
            getLayoutParams().width = width;
            getLayoutParams().height = height;
        }
    }

    // Rotates the digits so the list starts at the given 1-based discount value
    private List<String> getDiscountList(int index) {
        // Expects a discount from 1 to 9 and always returns nine items. For example, 3 starts at
        // position 2 and gives 3, 4, …, 9, 1, 2, because the position wraps to 0 on reaching 9.
        List<String> data = new ArrayList<>();
        index = index - 1;
        for (int i = 0; i < 9; i++) {
            if (index == 9) {
                index = 0;
            }
            data.add(oData.get(index));
            index++;
        }
        return data;
    }

    public static class EaseOutInterpolator implements Interpolator {

        @Override
        public float getInterpolation(float input) {
            // Piecewise parabolas: the first rises from 0 and the later ones sit just below 1. For
            // example, 0.5 gives (0.5 - 0.54719)^2 + 0.95 ≈ 0.952, and 1 gives about 0.9958.
            if (input < 0.3535) return square(input * 2.5f);
            else if (input < 0.6408f) return (square(input - 0.54719f) + 0.95f);
            else if (input < 0.8208f) return (square(input - 0.74719f)) + 0.965f;
            else if (input < 0.9444f) return (square(input - 0.8526f)) + 0.9712f;
            else if (input < 0.9844f) return (square(input - 0.9546f)) + 0.9833f;
            else return (square(input - 0.9822f)) + 0.9955f;
        }

        private static float square(float input) {
            return input * input;
        }
    }

    static class LogInterpolator implements Interpolator {
        private static float logScale(float x) {
            return (float) (Math.log10(x) + 1.0);
        }

        @Override
        public float getInterpolation(float input) {
            // Below 0.1, log10 would push the result negative (and to negative infinity at 0), so
            // it is clamped to 0. For example, 0.1 maps to 0, 0.5 to about 0.699 and 1 to 1.
            if (input < 0.1F) {
                return 0F;
            }
            return logScale(input);
        }
    }

    static class DiscountWheelAdapter extends AbstractWheelTextAdapter {

        private final List<String> items;

        /**
         * Set from isPlaying; true gives the 72dp text size and false gives 84dp.
         */
        private final boolean large;

        protected DiscountWheelAdapter(Context context, List<String> items, boolean isPlaying) {
            super(context);
            this.items = items;
            this.large = isPlaying;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return items.get(index);
        }

        @Override
        protected void configureTextView(TextView view) {
            view.setTextColor(0xFFDD1929);
            if (large) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 72);
            } else {
                view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 84);
            }
        }
    }
}
