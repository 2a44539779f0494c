/*
 * Adds a VIP purchase button and a description line to the icon row. The button shows a renew
 * label when the user already has free VIP time, and otherwise a price taken from the app config.
 * The item's description is shown with part of it struck through. Tapping the button opens the VIP
 * screen with the page history attached, logs a stat event with the button text, and passes the
 * click to the item's listener.
 */
package app.ui.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import app.stat.PageKey;
import app.stat.PageTitles;

import com.pelverix.R;
import com.pelverix.activity.OpenVipActivity;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.TypedListItem;
import com.pelverix.model.VipInfo;
import com.pelverix.util.StatUtil;
import com.pelverix.util.UserManager;

import java.util.HashMap;
import java.util.Locale;

import kit.StringUtil;

public class VipBannerHolder extends UserCenterIconHolder implements View.OnClickListener {
    private TextView vipButton;

    private TextView vipDescView;

    public VipBannerHolder(View target, Context context) {
        super(target, context);
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        this.vipButton = findView(R.id.item_user_center_right_btn);
        this.vipButton.setOnClickListener(this);
        this.vipDescView = findView(R.id.item_user_center_tv_desc);
    }

    @Override
    protected void bindData() {
        super.bindData();
        // With positive free time the button shows the renew label. Otherwise the price is
        // formatted with two decimals in the default locale, e.g. 6 becomes "￥6.00" plus the
        // suffix.
        if (hasFreeVipTime()) {
            this.vipButton.setText("续期");
        } else {
            String buttonText = String.format(Locale.getDefault(), "￥%.2f开通", UserManager.getAppConfig().getFreeAdDiscountMonthlyPayment());
            this.vipButton.setText(buttonText);
        }
        TypedListItem tli = (TypedListItem) getAdapterItem().getData();
        if (tli!=null&&StringUtil.isNotEmpty(tli.getDesc())){
            String text=tli.getDesc();
            SpannableString spannableString = new SpannableString(text);
            // The strikethrough runs from index 3 up to, but not including, the last character;
            // e.g. in a 10-character text it covers indices 3 to 8.
            spannableString.setSpan(new StrikethroughSpan(), 3, text.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.vipDescView.setText(spannableString);
        }
        else{
            // With no description the view is cleared, so a reused row doesn't keep old text.
            this.vipDescView.setText("");
        }
    }

    private boolean hasFreeVipTime() {
        VipInfo vipInfo = UserManager.getVipInfo();
        // A missing VipInfo counts as zero free time.
        long freeTime = vipInfo != null ? vipInfo.getVipFreeTime() : 0;
        return freeTime > 0;
    }

    @Override
    public void onClick(View v) {
        if (v == this.vipButton) {
            Intent intent = OpenVipActivity.createIntent(getContext(), "个人中心-2");
            // The activity is found from the clicked view. Without one no screen is started, but
            // the stat event and the listener call still happen.
            Activity activity = ActivityUtils.findActivity(v);
            if (activity != null) {
                // The current page is added to the history taken from the activity's intent, and
                // the user center key is written into the new intent as its source.
                SupperActivity.putPageHistoryMap(SupperActivity.getPageHistoryMap(activity.getIntent()),
                        PageTitles.getPage(PageKey.ge_ren_zhong_xin.name()));
                SupperActivity.putFromAddressAndPageListToIntent(intent,
                        PageKey.ge_ren_zhong_xin.name(), activity.getIntent());
                activity.startActivity(intent);
            }
            HashMap<String, String> stat = new HashMap<String, String>();
            // The logged value is the button text at click time, so it records whether the renew
            // label or the price label was tapped.
            stat.put("Person_VIP_Recharge", vipButton.getText().toString());
            StatUtil.logEvent(getContext(), "Person_VIP_Recharge", stat);
            if (getAdapterItem().getStateChangeListener() != null) {
                getAdapterItem().getStateChangeListener().onItemClick(getAdapterItem(), v, getItemIndex());
            }
        }
    }
}
