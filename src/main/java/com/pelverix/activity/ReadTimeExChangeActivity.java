/*
 * Shows the user's reading time for the week and exchanges it for coupons and beans. onCreate
 * wires the two buttons, works out colours and sizes, shows the user and VIP state from
 * UserManager, and loads the weekly status behind a progress dialog. The status decides whether
 * the exchange button is enabled and what it says. A successful exchange shows a receive window,
 * then reloads the status without a second progress dialog. A flag keeps user-icon downloads from
 * overlapping.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.imageview.CircleImageView;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.BeanCouponInfo;
import com.pelverix.model.ExchangeStatus;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.task.GetUserWeekReadTimesTask;
import com.pelverix.task.ReadTimeExchangeCouponTask;
import com.pelverix.util.FileUtil;
import com.pelverix.util.SpanTextHelper;
import com.pelverix.util.StatUtil;
import com.pelverix.util.UserManager;

import download.CoverDownloadTask;

import kit.DensityUtil;
import kit.ToastUtil;

import roboguice.inject.InjectView;

import app.api.ApiClient;

public class ReadTimeExChangeActivity extends SupperActivity implements View.OnClickListener {

    @InjectView(R.id.act_read_time_ex_back_iv)
    ImageView backButton ;
    @InjectView(R.id.act_read_time_ex_user_icon)
    CircleImageView userIcon ;
    @InjectView(R.id.act_read_time_ex_user_nick_name)
    TextView userNickName;
    @InjectView(R.id.act_read_time_ex_read_time_num)
    TextView readTimeNumView ;
    @InjectView(R.id.act_read_time_ex_num)
    TextView exchangeNumView ;
    @InjectView(R.id.act_read_time_ex_button)
    Button exchangeButton ;
    @InjectView(R.id.act_read_time_ex_ed_num)
    TextView exchangedNumView ;
    @InjectView(R.id.act_read_time_ex_user_vip_icon)
    ImageView vipIcon ;

    // 圆角半径（像素）
    private int cornerRadius ;
    // 圆按钮的颜色
    private int enabledGradientColor ;
    // 圆按钮的文字颜色
    private int enabledTextColor ;
    // 圆按钮的颜色 不可点击
    private int disabledBgColor ;
    // 圆按钮的文字颜色 不可点击
    private int disabledTextColor ;

    /**
     * Set true when an icon download starts and cleared in its onFinally, whether the download
     * succeeds or fails.
     */
    private boolean userIconLoading = false ;
    public static Intent newIntent(Context context){
        return new Intent(context,ReadTimeExChangeActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backButton.setOnClickListener(this);
        exchangeButton.setOnClickListener(this);
        initDimensionsAndColors();
        applyStatusBarColor();
        loadUserInfo();
        // The first load shows a progress dialog; reloads after an exchange pass false.
        loadWeekReadTimes(true);
    }

    private void loadWeekReadTimes(boolean isShowProgress){
        new GetUserWeekReadTimesTask(ReadTimeExChangeActivity.this ){
            @Override
            protected void onSuccess(ExchangeStatus o) throws Exception {
                // Delegates to showWeekReadTimes, which calls the parent onSuccess before updating
                // the views.
                showWeekReadTimes(o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if(isShowProgress) {
                    showProgressDialog("请稍后...");
                }
            }

            protected void showWeekReadTimes(ExchangeStatus exchangeStatus) throws Exception {
                super.onSuccess(exchangeStatus);
                // A null status leaves every view and the button as they were.
                if(exchangeStatus == null ){
                    return;
                }
                // Integer division turns the count into whole minutes and truncates, e.g. 150
                // becomes 2.
                int min=exchangeStatus.getReadTimes()/60;
                int argbColor = Color.parseColor(GlobalConfig.GLOBAL_COLOR_STR);

                String readTimeNum = String.format("本周阅读时长 %d 分钟",min);
                // The view is cleared first because highlightText appends; without this, each
                // reload would add another line.
                readTimeNumView.setText("");
                // The span runs from just after 长 to just before 分. For "本周阅读时长 12 分钟" that is 6
                // to 10, which colours " 12 ".
                highlightText(readTimeNumView,readTimeNum,argbColor,readTimeNum.indexOf("长")+1,readTimeNum.indexOf("分"));
                int jbNum = exchangeStatus.getCanExchangeCoupon() ;
                int cdNum = exchangeStatus.getCanExchangeBean() ;
                String cdHint = String.format("当前可兑换 %d 代金券 + %d 金豆",jbNum,cdNum);
                exchangeNumView.setText("");
                String[] ss = new String[]{jbNum+"",cdNum+""};
                exchangeNumView.setText(SpanTextHelper.highlightWords(cdHint,ss,argbColor));

                // Only the coupon count enables the button; the bean count has no effect on it.
                if(jbNum>0){
                    exchangeButton.setEnabled(true);
                    exchangeButton.setText("立即兑换");
                    exchangeButton.setTextColor(enabledTextColor);
                    exchangeButton.setBackgroundDrawable(getGradientDrawable(cornerRadius, enabledGradientColor, 0, Color.WHITE));
                }else{
                    exchangeButton.setEnabled(false);
                    exchangeButton.setTextColor(disabledTextColor);
                    exchangeButton.setBackgroundDrawable(getGradientDrawable(cornerRadius,disabledBgColor,0,Color.WHITE));
                    String hint ;
                    // Reaching the weekly limit takes precedence over any remaining reading time
                    // in the hint.
                    if(exchangeStatus.isTopLimit()){
                        hint = "本周兑换次数已达上限";
                    }else {
                        // The remaining time is rounded up to whole minutes, e.g. 61 becomes 2, so
                        // a small remainder never shows as 0.
                        hint = String.format("时长不足，还需阅读 %d 分钟", (int) Math.ceil(exchangeStatus.getNeedReadTimes() / 60d));
                    }
                    exchangeButton.setText(hint);
                }

                exchangedNumView.setText(String.format("本周已兑换 %d 代金券 + %d 金豆",exchangeStatus.getHasExchangedCoupon(),exchangeStatus.getHasExchangedBean()));
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // The dialog is closed only when this load opened it.
                if(isShowProgress) {
                    closeProgressDialog();
                }
            }
        }.execute();
    }
    private void initDimensionsAndColors() {
        // 20dp converted to pixels for the device's density, used as the button's corner radius.
        cornerRadius = DensityUtil.dip2px(this, 20);  // 20dp
        enabledGradientColor = Color.parseColor("#FFED75");
        enabledTextColor = Color.parseColor("#0D4798");
        disabledBgColor = Color.parseColor("#E3E3E3");
        disabledTextColor = Color.parseColor("#999999") ;
    }
    /**
     * Appends rather than replaces, so callers clear the view first; start and end must lie within
     * text, with end exclusive.
     */
    private void highlightText(TextView textView,String text,int color,int start,int end){
        SpannableString ssr = new SpannableString(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        ssr.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(ssr);
    }


    private void loadUserInfo(){
        VipInfo vipInfo = UserManager.getVipInfo();
        long freeTime = 0 ;
        if(vipInfo != null ){
            freeTime=vipInfo.getVipFreeTime();
        }
        // The VIP icon is tinted grey when there is no VIP info or no free time left, and orange
        // otherwise.
        if(freeTime <= 0 ) {
            this.vipIcon.setColorFilter(0xffd1d1d1);
        }else {
            this.vipIcon.setColorFilter(0xfff59739);
        }

        User user = UserManager.getUser();
        // With no user, the name and avatar are left untouched, though the VIP tint is already
        // set.
        if(user==null){
            return;
        }
        String displayTitle = user.isTempUser() ? "临时用户" : user.getNickName() ;
        userNickName.setText(displayTitle);

        String imgKey=user.getUserIconURL();
        String imgUrl = null ;
        // A non-blank icon key is turned into a full URL by ApiClient.getMainUrl; a null or blank
        // key is passed on unchanged.
        if(imgKey!=null&&imgKey.trim().length()>0){
            imgUrl = ApiClient.getMainUrl(imgKey);
        }else{
            imgUrl = imgKey ;
        }
        loadUserIcon(user,imgUrl);
    }

    private void loadUserIcon(User user,String url){
        // Returns while a download is running, so a second call does not start a parallel one.
        if(userIconLoading){
            return;
        }
        // The download is saved to a per-user path built from the user ID.
        String localPath = FileUtil.getUserIconPath(user.getUserID());
        new CoverDownloadTask(this,url,localPath){
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                userIconLoading=true;
            }

            @Override
            protected void onSuccess(Bitmap bitmap) throws Exception {
                userIcon.setImageBitmap(bitmap);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // On failure the bitmap is cleared before the default avatar resource is set.
                userIcon.setImageBitmap(null);
                userIcon.setImageResource(R.drawable.ic_user_default);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                userIconLoading=false;
            }
        }.execute();
    }

    @Override
    protected int getContentView() {
        return R.layout.act_read_time_exchange ;
    }

    @Override
    public void onClick(View v) {
        if(v == backButton){
            finish();
            return;
        }
        if(v == exchangeButton){
            exchangeCoupon();
            // The stat event is logged as soon as the exchange starts, without waiting for its
            // result.
            StatUtil.onEvent("Reading_Time");
        }
    }

    private void exchangeCoupon(){
        new ReadTimeExchangeCouponTask(this){
            @Override
            protected void onSuccess(Object o) throws Exception {
                // The task's result is cast, so it must be a BeanCouponInfo or null.
                showReceiveResult((BeanCouponInfo)o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在处理...");
            }

            protected void showReceiveResult(BeanCouponInfo beanCouponInfo) throws Exception {
                super.onSuccess(beanCouponInfo);
                if(beanCouponInfo==null){
                    // A null result shows a failure toast and skips the refresh.
                    ToastUtil.show(getContext(),"兑换失败!");
                    return;
                }
                ShareHelper.showReceiveWindow(ReadTimeExChangeActivity.this,beanCouponInfo.getCoupon(),beanCouponInfo.getBean());
                // Reloads without its own progress dialog because the exchange's dialog stays open
                // until this task's onFinally.
                loadWeekReadTimes(false);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        }.execute();
    }

    private void applyStatusBarColor(){
        // The status bar colour is set only when StatUtil.canSetStatusBarColor allows it.
        if(StatUtil.canSetStatusBarColor()){
            getWindow().setStatusBarColor(this.getResources().getColor(R.color.col_529bff));
        }
    }
}
