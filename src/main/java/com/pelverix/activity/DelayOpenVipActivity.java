/*
 * Shows a free trial membership card for the current user and lets them claim it through an
 * automatic renewal task. On creation, loadAutoWeixinState asks a CheckShelfReadyTask whether the
 * benefit is already active: if it is, markReceived locks the claim button; otherwise the click
 * handler is attached. A click runs AutoRenewalFreeByWeiXinTask, whose success sets pendingCheck
 * so the next onResume waits three seconds and re-checks through checkWeixinSubscribe.
 * refreshVipStatus runs on every resume and redraws the card from the stored end date, and page
 * views and clicks are logged as StatRecord entries built by buildStatEvent.
 */
package com.pelverix.activity;

import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;

import analytics.AdStatHelper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.core.Event;
import com.core.sdk.core.Logger;
import com.core.sdk.core.UITask;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.AppConfig;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.User;
import com.pelverix.pay.PayType;
import com.pelverix.task.AutoRenewalFreeByWeiXinTask;
import com.pelverix.task.CheckShelfReadyTask;
import com.pelverix.task.LoadUserTask;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.StatUtil;
import com.pelverix.util.UserManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kit.DateUtil2;
import kit.GsonUtil;
import kit.StringUtil;
import kit.ToastUtil;

import roboguice.inject.InjectView;
import exception.CoinNotEnoughException;

public class DelayOpenVipActivity extends SupperActivity {

    /**
     * Builds the launch intent; fromStr is read back in loadAutoWeixinState and logged as the page
     * source, falling back to unknown when it is empty.
     */
    public static Intent createIntent(Context context, String fromStr){
        Intent intent=new Intent(context,DelayOpenVipActivity.class);
        intent.putExtra("key_from",fromStr);
        return intent;
    }

    @InjectView(R.id.act_open_vip_action_bar_left)
    View actionBarLeft;

    @InjectView(R.id.act_open_vip_user_icon)
    ImageView userIcon;

    @InjectView(R.id.act_open_vip_user_nick)
    TextView userNick;

    @InjectView(R.id.act_open_vip_privilege_tip)
    TextView privilegeTip;

    @InjectView(R.id.act_open_vip_user_privilege_downtime)
    TextView privilegeDowntime;

    @InjectView(R.id.act_open_vip_recive_btn)
    TextView receiveBtn;

    @InjectView(R.id.act_open_vip_user_card)
    View userCard;

    /**
     * Holds the waiting dialog opened in onResume so that both callbacks of checkWeixinSubscribe
     * can dismiss it; it stays null until the first pending check.
     */
    private Dialog confirmDialog=null;

    /**
     * Set only when the renewal task succeeds and cleared on the next onResume, so the
     * subscription check runs once per claim attempt rather than on every resume.
     */
    private final AtomicBoolean pendingCheck = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window.setStatusBarColor exists only from API 21, so the call is gated by the StatUtil
        // check.
        if(StatUtil.supportsStatusBarColor()) {
            getWindow().setStatusBarColor(0xff3e3f57);
        }
        actionBarLeft.setOnClickListener(v -> onActionBarLeftClick(v));
        Typeface face = ResourcesCompat.getFont(this,R.font.font_style_pz);
        privilegeDowntime.setTypeface(face);
        // The state check is asynchronous, so the claim button has no click listener until that
        // task succeeds or fails.
        loadAutoWeixinState();
        // The card's width is known only after layout, so a one-shot global layout listener sizes
        // it.
        userCard.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width=userCard.getWidth();
                // Keeps a 2.4:1 aspect ratio, so a 720px wide card becomes 300px tall; the int
                // cast truncates any fraction.
                int height=(int)(width/2.4f);
                // The cast requires the card's parent to be a LinearLayout; any other parent
                // throws ClassCastException here.
                LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) userCard.getLayoutParams();
                if(layoutParams!=null) {
                    layoutParams.width=width;
                    layoutParams.height=height;
                }else{
                    layoutParams=new LinearLayout.LayoutParams(width,height);
                }
                userCard.setLayoutParams(layoutParams);
                // The listener must be removed, because setLayoutParams triggers another layout
                // pass that would call it again.
                userCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

    }

    private void onActionBarLeftClick(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // back from the WeChat signing flow: check the subscription state after a short delay
        if(pendingCheck.get()){
            // Clearing the flag first keeps a second resume during the three-second wait from
            // queuing another check.
            pendingCheck.set(false);
            confirmDialog=showConfirmDialog(this, "", "正在检查微信签约状态,请稍后...", null, null, null);
            mGlobalView.postDelayed(()->{
                checkWeixinSubscribe();;
            }, 3000);
        }
        // Runs on every resume, including the first one after onCreate, so the card shows the
        // latest stored end date.
        refreshVipStatus();
    }

    /**
     * A true result locks the button, reloads the user and reports the recharge; false, null or an
     * exception shows the failure dialog instead.
     */
    private void checkWeixinSubscribe(){
        (new CheckShelfReadyTask(DelayOpenVipActivity.this) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                Boolean o = (Boolean) result;
                super.onSuccess(o);
                if(confirmDialog!=null) {
                    confirmDialog.dismiss();
                }
                // The explicit null check makes a missing result count as not subscribed instead
                // of failing on unboxing.
                if(o!=null&&o==true){
                        markReceived();
                        // Reloads the cached user so that refreshVipStatus can then read the new
                        // end date from UserManager.
                        new LoadUserTask(true){
                            @Override
                            protected void onSuccess(User user) {
                                super.onSuccess(user);
                                refreshVipStatus();
                            }

                            @Override
                            protected void onFinally() {
                                // Notifies the main screen and reports the recharge from
                                // onFinally, outside the success path of the reload.
                                super.onFinally();
                                MainActivity.notifyUserInfoChanged();
                                OpenVipActivity.reportVipRecharge(9.9f, PayType.wxpay);
                            }
                        }.execute();
                        AdStatHelper.addToDB2(buildStatEvent(StatAction.view, "续定VIP成功", "微信自动续费"));
                }else {
                    showReceiveFailedDialog();
                }
                Logger.e(tag,"onResume IsSubscribeFree:"+o);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                if(confirmDialog!=null) {
                    confirmDialog.dismiss();
                }
                showReceiveFailedDialog();
                Logger.e(tag,"onResume IsSubscribeFree onException:"+e.getMessage());
            }
        }).execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getContentView() {
        return R.layout.act_delay_open_vip;
    }

    @Override
    public void finish() {
        // Every exit, including the back arrow, reports RESULT_OK to the caller whether or not the
        // benefit was claimed.
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    @Override
    public void executeEvent(Event event) {
        super.executeEvent(event);
        // Only the event whose what code is 159753 is handled; the task switch is posted to the UI
        // thread through postRunOnUi.
        if(event.getWhat()==159753){
            Logger.e("DelayOpenVipActivity","executeEvent()");
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    bringAppToFront(DelayOpenVipActivity.this);
                }
            });
        }
    }

    private void showReceiveFailedDialog(){
        showConfirmDialog(this, "", "领取失败,请稍候再试", null, null, null);
    }

    /**
     * Parses the stored end date into epoch milliseconds and compares it with now. For example, an
     * end 36 hours ahead gives 129600 s / 86400 = 1.5 days, while an end at or before now counts
     * as expired with zero days.
     */
    private void refreshVipStatus(){
        String endDate=UserManager.getVipEndDate();
        long end= DateUtil2.getMillonsByDateStr(endDate,"yyyy-MM-dd HH:mm:ss");
        long now=System.currentTimeMillis();
        if(end>now){
            updateVipView(false,(float)((double)((end-now)/1000.0f)/86400.0f),endDate);
        }else{
            updateVipView(true,0,endDate);
        }
    }

    /**
     * Fills the avatar and nickname from the current user, then the days line and the tip lines
     * from AppConfig.
     */
    private void updateVipView(boolean isExpire,float days,String endDate){
        User user= UserManager.getCurrentUser();
        if(user!=null) {
            Logger.e(tag,user.getUserID());
            try {
                ImageLoaderUtil.loadUserAvatar(user.getUserIconURL(), user, userIcon);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(tag,e.getMessage());
            }
            // Temporary users show a fixed prefix plus their user ID instead of a nickname.
            userNick.setText(user.isTempUser() ? ("即阅" + user.getUserID()) : user.getNickName());
        }
        privilegeTip.setText("尊享会员");
        // config is used without a null check, so AppConfig must already be loaded when this runs.
        AppConfig config=UserManager.getAppConfig();
        if(isExpire){
            // Expired or never claimed: shows the configured trial length, so
            // getFreeSubscribeVipDays returning 7 gives a 7-day card.
            String daysStr=String.format(Locale.getDefault(),"体验卡  %d天",config.getFreeSubscribeVipDays());
            privilegeDowntime.setText(daysStr);
        }else{
            String daysStr;
            // Checked in order: above 4000 days reads as permanent; 1 day or more is rounded, so
            // 2.6 shows 3; below 0.1 shows 0.1; anything else shows one decimal, so 0.46 shows
            // 0.5.
            if(days > 4000){
                daysStr="永久尊享会员";
            }else if(days>=1){
                daysStr=String.format(Locale.getDefault(),"体验卡剩余%d天",Math.round(days));
            }else if(days < 0.1){
                daysStr="体验卡剩余0.1天";
            }else {
                daysStr = String.format(Locale.getDefault(),"体验卡剩余%.1f天", days);
            }
            privilegeDowntime.setText(daysStr);
            // An unexpired end date locks the button, and a disabled view ignores clicks even if
            // loadAutoWeixinState attaches a listener later.
            markReceived();
        }
        privilegeDowntime.setTag(isExpire);
        Logger.e(tag,"endDate:"+endDate);
        if(config.getFreeSubscribeVipDesc()!=null) {
            TextView tip = (TextView) findViewById(R.id.act_open_vip_recive_user_tip);
            // # separates the lines, so a#b#c becomes three lines with no trailing newline; split
            // drops trailing empty parts, so a#b# gives only two.
            String[] tipArray = config.getFreeSubscribeVipDesc().split("#");
            StringBuilder sb = new StringBuilder();
            int n = tipArray.length;
            for (int i = 0; i < n; i++) {
                sb.append(tipArray[i]);
                if (i != n - 1) {
                    sb.append("\n");
                }
            }
            tip.setText(sb.toString());
        }
    }

    private void markReceived(){
        // Disabling the button is what stops further claim attempts once the benefit is active.
        receiveBtn.setEnabled(false);
        receiveBtn.setText("已领取");
        receiveBtn.setTextColor(0xffffffff);
        receiveBtn.setBackgroundResource(R.drawable.sh_delay_open_vip_recv_btn_bg);
    }

    /**
     * Runs once from onCreate; a true result locks the button, while false, null or an exception
     * attaches onReceiveClick.
     */
    private void loadAutoWeixinState(){
        (new CheckShelfReadyTask(this) {
            @Override
            protected void onSuccess(Object result) throws Exception  {
                Boolean o = (Boolean) result;
                super.onSuccess(o);
                if(o!=null&&o){
                    markReceived();
                } else {
                    receiveBtn.setOnClickListener(v -> onReceiveClick());
                }
                Logger.e(tag,"openByAutoWeiXin state="+o);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                receiveBtn.setOnClickListener(v -> onReceiveClick());
                Logger.e(tag,"openByAutoWeiXin onException="+e.getMessage());
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // The page view is logged from onFinally whatever the check outcome, tagged with
                // the launch source and the claimed status as JSON maps.
                String fromStr=getIntent().getStringExtra("key_from");
                if(StringUtil.isEmpty(fromStr)){
                    fromStr="unknown";
                }
                Map<String,String> source =new HashMap<>(4);
                source.put("source",fromStr);
                Map<String,String> status =new HashMap<>(4);
                status.put("status",getReady()?"已领取":"未领取");
                AdStatHelper.addToDB2(buildStatEvent(StatAction.view,GsonUtil.getGson().toJson(status), GsonUtil.getGson().toJson(source), "页面"));
                StatUtil.trackEvent("vip_activity_page_PV");
            }
        }).execute();
    }

    /**
     * Success only sets pendingCheck; the real subscription state is confirmed later in onResume
     * after the user returns.
     */
    private void onReceiveClick(){
        (new AutoRenewalFreeByWeiXinTask(this,"DelayOpenVipActivity"){
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("处理中...");
            }

            @Override
            protected void onSuccess(Object taskResult) throws Exception {
                Map<String, String> result = (Map<String, String>) taskResult;
                super.onSuccess(result);
                pendingCheck.set(true);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                String errMsg=e.getMessage();
                // A balance shortage is recognised either by exception type or by message text and
                // opens the recharge dialog; other errors are toasted only in debug builds.
                if(e instanceof CoinNotEnoughException  || (errMsg != null && errMsg.contains("余额不足"))){
                    showRechargeDialog();
                }else {
                    if(GlobalConfig.isDebugModel()) {
                        ToastUtil.show(SupperApplication.getInstance(), "errMsg=" + errMsg);
                    }
                }
                Logger.e(tag,"openByAutoWeiXin,onException:"+e.getMessage());
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Closes the progress dialog opened in onPreExecute.
                closeProgressDialog();
            }
        }).execute();
        // Logged right after execute is called, before the task finishes, so every tap is
        // recorded.
        AdStatHelper.addToDB2(buildStatEvent(StatAction.click,null,"0元领取"));
        StatUtil.trackEvent("vip_activity_button_click");
    }

    // moves the first running task of this app to the foreground
    private void bringAppToFront(Context context) {
        try {
            ActivityManager activtyManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Requests up to 255 tasks, and the loop stops at the first one whose top activity
            // belongs to this package.
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activtyManager.getRunningTasks(0xff);
            for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfos) {
                if (runningTaskInfo.topActivity.getPackageName().equals(context.getPackageName())) {
                    activtyManager.moveTaskToFront(runningTaskInfo.id, 0);
                    return;
                }
            }
        }catch (Exception e){
            // Any exception is logged and ignored, leaving the task order unchanged.
            Logger.e("DelayOpenVipActivity","setTopApp error:"+e.getMessage());
        }
    }

    public StatRecord buildStatEvent(StatAction action,String actionParams,String target){
        // Overload that passes null page params.
        return buildStatEvent(action,null,actionParams,target);
    }

    public StatRecord buildStatEvent(StatAction action,String pageParams,String actionParams,String target){
        // Every record uses the free_recv_vip page key and the parent page from the base class;
        // null parameters are stored as given.
        StatRecord record=StatRecord.getNewInstance();
        record.setPage(PageKey.free_recv_vip.name());
        record.setParentPage(getParentPage());
        record.setPageParams(pageParams);
        record.setAction(action.name());
        record.setActionParams(actionParams);
        record.setTarget(target);
        return record;
    }
}
