/*
 * Runs the recharge screen. It loads the server's pay configuration, lets the user pick a payment
 * method from a drop-down popup, lists the recharge tiers for that method and starts a payment
 * when a tier is tapped. Each onResume, and several later events, call loadPayTypes. That call
 * stores its result in loadedPayConfig and feeds it to refreshPayTypes, which picks the selected
 * PayItem and rebuilds both adapters. startPay then routes to the native Alipay task, the wxpay
 * task or an invisible WebView that loads a server-made H5 page. A back press may be held while a
 * one-time discount dialog is fetched and shown, and createStatEvent logs each distinct view
 * record only once.
 */
package com.pelverix.activity;

import pay.DiscountInfo;
import pay.PayConfig;
import recharge.PayConfig2;
import recharge.RewardDetail;

import analytics.AdStatHelper;

import app.device.DeviceInfo;
import app.api.AppConfigLoader;
import app.response.UrlConfig;
import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;
import app.ui.holder.BatchBuyData;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.core.sdk.core.ActionBarConfig;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.DialogDismissListener;
import com.core.sdk.core.Event;
import com.core.sdk.core.EventTarget;
import com.core.sdk.core.Logger;
import com.core.sdk.ui.adapter.ListItem;
import com.google.gson.Gson;
import com.pelverix.R;
import com.pelverix.adapter.R1PayTypeAdapter;
import com.pelverix.adapter.R1RechargeAdapter;
import com.pelverix.recycler.WrapRecyclerView;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.HomeItem;
import com.pelverix.model.LandInfo;
import com.pelverix.model.PayItem;
import com.pelverix.model.User;
import com.pelverix.pay.AlipayPayTask;
import com.pelverix.pay.PayType;
import com.pelverix.task.CreateRechargeOrderTask;
import com.pelverix.task.LoadPayTypeTask;
import com.pelverix.task.LoadRechargeHuoDongTask;
import com.pelverix.task.TakeRechargeDiscountTask;
import com.pelverix.util.LandTypeRouter;
import com.pelverix.util.RechargeDialogUtil;
import com.pelverix.util.StatUtil;
import com.pelverix.util.UserManager;
import com.pelverix.widget.RechargeRewardView;
import com.pelverix.widget.TextTimer;
import com.pelverix.wxapi.WXPayTask;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import dialog.ChoiceDialog;

import dialog.DialogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kit.DateUtil2;
import kit.DensityUtil;
import kit.GsonUtil;
import kit.Md5Util;
import kit.NetworkUtil;
import kit.StringUtil;
import kit.ToastUtil;

import roboguice.inject.InjectView;

/**
 * 充值中心
 */
public class R1Activity extends SupperActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, WrapRecyclerView.ItemClickListener
{

    /**
     * Builds the launch intent. pageFrom goes under page_from, which getPageFrom reads first and
     * finish compares with SignDetailActivity's class name to decide on RESULT_OK.
     */
    public static Intent createIntent(Context context,String pageFrom)
    {
        Intent intent=new Intent(context,R1Activity.class);
        intent.putExtra("page_from",pageFrom);
        return intent;
    }

    /**
     * Titles the bar 充值中心 and adds one clickable 帮助 text item at size 16. Its click arrives in
     * onActionBarClick.
     */
    @Override
    protected ActionBarConfig onActionBarCreate()
    {

        ActionBarConfig actionBarConfig=new ActionBarConfig("充值中心");
        ActionBarConfig.ActionBarItem helpActionBarItem=new ActionBarConfig.ActionBarItem(getTopTextView("帮助", 16));
        helpActionBarItem.setClickable(true);
        List<ActionBarConfig.ActionBarItem> actionBarItemList=new ArrayList<ActionBarConfig.ActionBarItem>();
        actionBarItemList.add(helpActionBarItem);
        actionBarConfig.setItems(actionBarItemList);
        return actionBarConfig;
    }

    /**
     * After the base handling, any action bar click opens the exchange-rules help dialog and logs
     * a click on 充值帮助_button to both stat sinks.
     */
    @Override
    public void onActionBarClick(View v)
    {
        super.onActionBarClick(v);
        showHelpDialog();
        AdStatHelper.addToDB(createStatEvent(StatAction.click,null,"充值帮助_button"));
        StatUtil.trackEvent("Recharge_Help");
    }

    /**
     * Collects the source data handed to the banner's landing target: the recharge page key, this
     * intent's page history as a string, and the current page params as JSON. The JSON goes in
     * only when that map is non-empty, so a null or empty map leaves KEY_FROM_URL_PARAMS out.
     */
    private Map<String,String> buildPageParams(){

        Map<String,String> d=new HashMap<>();

        d.put("_s_from_m_address_e_",PageKey.recharge.name());
        d.put("KEY_FROM_PAGE_HISTORY",getPageHistory_append_to_str(getIntent(),null));
        Map<String,Object> mx=getCurPageParams();
        if(mx!=null&&mx.size()>0){

            Gson gson=GsonUtil.getGson();
            d.put("KEY_FROM_URL_PARAMS",gson.toJson(mx));

        }

        return d;
    }

    /**
     * Dispatches the three clickable views by identity. Each branch catches every exception and
     * only prints it, so a failure in routing or stats leaves the screen as it was.
     */
    @Override
    public void onClick(View v)
    {
        if (v == rechargeHuoDongTv)
        {

            // The banner becomes visible only after loadRechargeActivity has set rechargeActivity,
            // and a click while it is still null does nothing.
            if(null!=rechargeActivity)
            {
                try
                {
                    // Routing runs before the stats are written, so an exception while dispatching
                    // also skips both click records.
                    LandInfo info = rechargeActivity.getLand();

                    info.setTempIntentData(buildPageParams());

                    LandTypeRouter.dispatchLand(v.getContext(), info);

                    // The click params hold the banner title and, when present, its land, the same
                    // shape as the view record logged in loadRechargeActivity.
                    Map<String, Object> mx = new HashMap<>();
                    mx.put("title", rechargeActivity.getTitle());

                    if (null != rechargeActivity.getLand()) {

                        mx.put("land", rechargeActivity.getLand());

                    }



                    AdStatHelper.addToDB(createStatEvent(StatAction.click, mx, "充值活动文案_button"));
                    StatUtil.trackEventWithLabel("Recharge_Event", info.getParam1());
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
        else if (v == payTypeSelectedLayout)
        {

            try
            {
                AdStatHelper.addToDB(createStatEvent(StatAction.click,null,"支付方式_button"));
                StatUtil.trackEvent("Recharge_Method_Click");
                showPayTypePopup();
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        else if (v == protocolTv)
        {
            try
            {
                UrlConfig urlConfig = AppConfigLoader.getUrlInfo();
                // With no loaded URL config, a built-in agreement address is used instead of
                // urlConfig.getUserAgreement(). The IS_USER_AGREE_MENT extra is set on the intent
                // before the web page activity starts.
                Intent it = BarHasSharedWebActivity.createIntent(this, "用户协议", urlConfig == null ? "https://agreement.example/app-service-agreement?hostsdk=unshareable" : urlConfig.getUserAgreement(), false);
                it.putExtra("IS_USER_AGREE_MENT", true);
                startActivity(it);
                AdStatHelper.addToDB(createStatEvent(StatAction.click,null,"用户协议_button"));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @InjectView(R.id.act_goldcoin_recharge_huo_dong_tv)
    TextView rechargeHuoDongTv;

    @InjectView(R.id.act_r1_recharge_protocol_tv)
    TextView protocolTv;

    @InjectView(R.id.act_r1_content_layout)
    LinearLayout contentLayout;

    /**
     * Banner item from LoadRechargeHuoDongTask. It is null until that task succeeds and stays null
     * if the server returns none.
     */
    HomeItem rechargeActivity;

    @InjectView(R.id.act_goldcoin_recharge_lv)
    WrapRecyclerView rechargeListView;

    /**
     * Not injected. showPayTypePopup finds it in a freshly inflated popup layout on each call, and
     * onItemClick compares against it to recognise pay-type taps.
     */
    ListView payTypeListView;

    @InjectView(R.id.act_r1_pay_type_selected_layout)
    View payTypeSelectedLayout;

    @InjectView(R.id.act_r1_pay_type_selected_iv)
    ImageView payTypeSelectedIv;

    @InjectView(R.id.act_r1_pay_type_selected_tv)
    TextView payTypeSelectedTv;

    @InjectView(R.id.act_r1_pay_type_selected_arrow_iv)
    ImageView payTypeArrowIv;

    private R1RechargeAdapter rechargeAdapter;

    /**
     * Set once in initRechargeList from the creating intent and passed to the wxpay task and
     * reportRechargeSuccess. onNewIntent does not update it.
     */
    private volatile String pageFrom = null;

    /**
     * Created lazily by ensureWebView for H5 payment and reused for every later wap payment.
     */
    private WebView webView;

    private Animation showAnimation;

    private Animation hideAnimation;

    private AlertDialog helpDialog;

    /**
     * Holds the types listed in the popup: every offered type except the selected one.
     * refreshPayTypes fills it.
     */
    R1PayTypeAdapter payTypeAdapter = null;

    /**
     * Makes the page_self view record in loadPayTypes fire once per activity instance, on the
     * first load started from onResume.
     */
    private final AtomicInteger pageViewCount=new AtomicInteger(0);

    /**
     * Last pay configuration returned by the server. refreshPayTypes returns early while it is
     * null, and startPay reads its wap flag per type.
     */
    volatile PayConfig loadedPayConfig = null;

    /**
     * Current payment method. applySelectedPayType replaces its levels with the tiers for that
     * method each time it runs.
     */
    private PayItem selectedPayType=null;

    /**
     * Card or bank pay type tapped while the phone-state permission was missing. retryPendingPay
     * applies it once that permission is held.
     */
    private PayItem pendingPayType=null;

    /**
     * True while CreateRechargeOrderTask runs, so payByWap ignores a second tap during order
     * creation. The task's onFinally resets it.
     */
    private boolean isLoadingWeb = false;

    /**
     * Keys of view records already created by this activity. createStatEvent returns an invalid
     * record for any repeat; only the keys matter, and each value is "-".
     */
    private final Map<String,String> viewedEventKeys =new HashMap<>();

    /**
     * Stops repeated back presses from starting more than one TakeRechargeDiscountTask at a time.
     */
    private boolean isLoadingDiscount = false;

    /**
     * Hides the navigation bar before the base setup and only prints any failure. The pay
     * configuration is not loaded here but in onResume, which follows and also runs on each return
     * to the page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
     {
         try
         {
             if(hasNavigationBar(this)){
                 hideNavigation(this);
             }
         }catch (Exception e){
             e.printStackTrace();
         }
        super.onCreate(savedInstanceState);
        R2aActivity.doNothing();
        payTypeAdapter = new R1PayTypeAdapter(this);
        reportRechargeComing(SupperApplication.getInstance());
        rechargeHuoDongTv.setOnClickListener(this);

        payTypeSelectedLayout.setOnClickListener(this);

        protocolTv.setOnClickListener(this);



        StatUtil.trackEvent("Recharge_PV");

        // Runs before any pay-type load can finish, because refreshPayTypes writes into
        // rechargeAdapter.
        initRechargeList();

        loadRechargeActivity();

    }

    /**
     * Fetches the optional banner shown above the list. A null result leaves the banner as the
     * layout defines it. A non-null one sets its title, makes it visible and logs one view record
     * keyed by title and land.
     */
    private void loadRechargeActivity()
    {
        new LoadRechargeHuoDongTask(this)
        {
            @Override
            protected void onSuccess(Object item) throws Exception
            {
                super.onSuccess(item);
                handleRechargeActivity((HomeItem) item);
            }

            protected void handleRechargeActivity(HomeItem item) throws Exception
            {
                rechargeActivity = item;
                if (null != rechargeActivity)
                {

                    Map<String,Object> mx=new HashMap<>();
                    mx.put("title", rechargeActivity.getTitle());

                    if(null!=rechargeActivity.getLand()){

                        mx.put("land",rechargeActivity.getLand());

                    }

                    AdStatHelper.addToDB(createStatEvent(StatAction.view,mx,"充值活动文案_button"));

                    rechargeHuoDongTv.setText(rechargeActivity.getTitle());
                    rechargeHuoDongTv.setVisibility(View.VISIBLE);
                }
            }


        }.execute();
    }

    /**
     * Reloads the pay configuration behind a progress dialog and rebuilds the reward banner, pay
     * types and tiers from it. load_position only tells callers apart: 4 is onResume, 3 a
     * recharge-success event, 5 a reward timer timeout and 2 the discount dialog closing. Only 4
     * can log the page view.
     */
    private void loadPayTypes(int load_position)
    {
        new LoadPayTypeTask(this)
        {

            @Override
            protected void onSuccess(Object payConfig) throws Exception
            {
                super.onSuccess(payConfig);
                handlePayConfig((PayConfig) payConfig);
            }

            @Override
            protected void onPreExecute() throws Exception
            {
                super.onPreExecute();
                showProgressDialog("");
            }

            protected void handlePayConfig(PayConfig config) throws Exception
            {
                // A null config leaves the previous loadedPayConfig and both lists untouched.
                if (null != config)
                {
                    loadedPayConfig = config;
                    RewardDetail rewardDetail=config.getRewardDetail();
                    showRechargeReward(rewardDetail);
                    refreshPayTypes();
                    // Only the first onResume-driven load logs page_self. Later resumes and the
                    // other callers skip it because the counter is already 1.
                    if(load_position==4&&pageViewCount.get()==0){
                        pageViewCount.incrementAndGet();
                        DiscountInfo d= config.getDiscount();
                        StatRecord statRecord=createStatEvent(StatAction.view,null,PageKey.page_self.name()).addPageHistoryMap(getPageHistoryMap());
                        if(d!=null&&d.isValid()){
                            // The label is the discount value divided by ten with 折 appended. It
                            // is added only when discount info exists and reports itself valid.
                            String disc=d.getDiscount()/10+"折";
                            statRecord.addParamForAction("discount",disc);
                        }
                        AdStatHelper.addToDB(statRecord);
                    }
                }
            }

            @Override
            protected void onFinally() throws RuntimeException
            {
                super.onFinally();
                closeProgressDialog();
            }
        }.execute();
    }

    /**
     * Rebuilds, in this order, the selected method, the popup list and the tier list from
     * loadedPayConfig. The popup leaves out the selected type, and the tier list comes from that
     * type's levels, so selection has to come first.
     */
    private void refreshPayTypes()
    {
        if (null == loadedPayConfig)
        {
            return;
        }
        payTypeAdapter.clearItems();
        List<Integer> platforms = loadedPayConfig.getPlatforms();
        PayType users_pay_type = UserManager.getLastPayType();

        // With no current selection, the user's last saved pay type wins if the server still
        // offers it. Otherwise wxpay is used if offered, else the first offered type. Platforms
        // with no PayItem are skipped.
        if(null==getSelectedPayType()){

            PayItem wxpayItem=null;

            PayItem firstItem=null;

            for (Integer platform : platforms)
            {

                // Platforms arrive as integers, and both loops skip any that PayConfig2 maps to no
                // PayItem.
                PayItem payItem = PayConfig2.getPayType(PayType.fromPlatform(platform));

                if (null == payItem)
                {
                    continue;
                }

                if (null == firstItem)
                {
                    firstItem = payItem;
                }

                if (payItem.getType() == PayType.wxpay)
                {
                    wxpayItem = payItem;
                }

                // A match with the saved type does not stop the loop. The later fallbacks act only
                // while the selection is still null, so the saved type keeps priority over wxpay
                // and over the first item.
                if(payItem.getType()==users_pay_type){
                    applySelectedPayType(payItem, loadedPayConfig);
                }
            }

            if( getSelectedPayType()==null&&wxpayItem!=null)
            {
                applySelectedPayType(wxpayItem, loadedPayConfig);
            }

            if( getSelectedPayType()==null&&firstItem!=null)
            {
                applySelectedPayType(firstItem, loadedPayConfig);
            }

            // No platform mapped to a PayItem. The popup is left empty and the tier list keeps its
            // previous contents.
            if( getSelectedPayType()==null)
            {
                payTypeAdapter.notifyDataSetChanged();
                return;
            }

        }else{
            // An existing choice is reapplied so its levels are recomputed from the new config,
            // even when the server no longer lists that platform.
            applySelectedPayType(getSelectedPayType(),loadedPayConfig);
        }

        for (Integer platform : platforms)
        {
            PayItem payItem = PayConfig2.getPayType(PayType.fromPlatform(platform));
            if (null == payItem) {
                continue;
            }
            // qq_pay is listed only when DeviceInfo.getAppType() is 0.
            if(payItem.getType() == PayType.qq_pay){
                if(DeviceInfo.getAppType()!=0){
                    continue;
                }
            }
            // isDefault is computed before the selected-type check, so it is true for the first
            // item actually added. Example: if the offered platforms map to alipay, wxpay and
            // qq_pay, wxpay is selected and the app type is 0, the popup holds alipay with
            // isDefault true and qq_pay with false.
            boolean  isDefault=payTypeAdapter.getCount()==0;
            if(getSelectedPayType().getType()==payItem.getType()){
                continue;
            }
            payTypeAdapter.addItem(payItem, new BatchBuyData(isDefault));
        }
        payTypeAdapter.notifyDataSetChanged();
        List<PayConfig2> currentPayTypeConfigs = getSelectedPayType()
                .getLevels();

        rechargeAdapter.clearItems();
        for (PayConfig2 payConfig2 : currentPayTypeConfigs)
        {
            // First-recharge-only tiers are dropped unless the config marks this as the user's
            // first recharge. Each kept tier logs a view record, which createStatEvent suppresses
            // after the first time for identical tier JSON.
            if(!loadedPayConfig.isFirstRecharge()&&payConfig2.isFirstRechargeItem()){
                continue;
            }
            rechargeAdapter.addItem(payConfig2, new BatchBuyData(false));
            AdStatHelper.addToDB(createStatEvent(StatAction.view,payConfig2,"支付档位_item"));
        }
        rechargeAdapter.notifyDataSetChanged();

    }

    /**
     * Keeps a config when its platform bits share any bit with the type's platformBit. Example: a
     * config with platform 5 (bits 1 and 4) is kept for a type whose bit is 4 and dropped for one
     * whose bit is 2. Returns null only for a null payConfig; no match gives an empty list.
     */
    public static List<PayConfig2> getConfigsByPlatform(PayConfig payConfig,
            PayType payType)
    {
        if (null == payConfig)
        {
            return null;
        }

        List<PayConfig2> res = new ArrayList<PayConfig2>();

        List<PayConfig2> datas = payConfig.getConfigs();
        for (PayConfig2 cc : datas)
        {
            if ((cc.getPlatform() & payType.platformBit) > 0)
            {
                res.add(cc);
            }
        }
        return res;

    }

    /**
     * Sends the Umeng recharge_comming event once per onCreate.
     */
    private void reportRechargeComing(Context ctx)
    {
        MobclickAgent.onEvent(ctx, "recharge_comming");
    }

    /**
     * Prefers the page_from extra. When it is empty, the value is rebuilt as the from address and
     * the parent page joined by three underscores.
     */
    public static String getPageFrom(Intent intent)
    {
        String res = intent.getStringExtra("page_from");
        return StringUtil.isEmpty(res) ? getFromAddress(intent) + "___"
                + getParentPage(intent) : res;
    }

    /**
     * Sets RESULT_OK only when page_from equals SignDetailActivity's class name. Other callers get
     * Android's default result.
     */
    @Override
    public void finish()
    {


        boolean pageFromSignDetailActivity=SignDetailActivity.class.getName().equals(getPageFrom(getIntent()));

        if (pageFromSignDetailActivity)
        {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    /**
     * Stores the choice, attaches its tiers from getConfigsByPlatform and updates the selector
     * row. An icon id of 0 leaves the previous icon shown while the text still changes.
     */
    private void applySelectedPayType(PayItem currentPayType,
            PayConfig payConfig)
    {
        this.selectedPayType=currentPayType;
        List<PayConfig2> pc = getConfigsByPlatform(payConfig, currentPayType.getType());
        currentPayType.setLevels(pc);
        if (currentPayType.getIcon() != 0)
        {
            payTypeSelectedIv.setImageResource(currentPayType.getIcon());
        }
        payTypeSelectedTv.setText(currentPayType.getText());
    }


    private PayItem getSelectedPayType(){
        return this.selectedPayType;
    }


    /**
     * Connects rechargeAdapter to the recycler with this activity as item listener, and records
     * pageFrom from the creating intent.
     */
    private void initRechargeList()
    {
        rechargeAdapter = new R1RechargeAdapter(this);
        Intent intent = getIntent();
        rechargeListView.setAdapter(rechargeAdapter);
        rechargeListView.setOnItemClickListener(this);
        pageFrom = getPageFrom(intent);
    }

    /**
     * Swaps the stored intent so later getIntent calls, as in finish and buildPageParams, see the
     * new extras. pageFrom is not recomputed, though the onResume that follows reloads pay types.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
    }





    @Override
    protected int getContentView()
    {
        return R.layout.act_r1;
    }

    /**
     * Reloads pay types on every resume with position 4.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        loadPayTypes(4);
    }

    /**
     * Logs the click before anything else, then returns for tiers with zero or negative money.
     * Otherwise each row whose money equals the chosen tier's is marked selected and the rest
     * cleared, and payment starts.
     */
    @Override
    public void onRechargeItemClick(View view, int position)
    {
        ListItem listItem = rechargeAdapter.getItem(position);
        PayConfig2 selectedConfig = (PayConfig2) listItem.getData();
        AdStatHelper.addToDB(createStatEvent(StatAction.click,selectedConfig,"支付档位_item"));
        float money = selectedConfig.getMoney();
        if (money <= 0)
        {
            return;
        }

        List<ListItem> listItems = rechargeAdapter.getItems();
        for (ListItem item : listItems)
        {
            BatchBuyData data = (BatchBuyData) item.getState();
            PayConfig2 dc = (PayConfig2) item.getData();
            data.setSelected(dc.getMoney() == selectedConfig.getMoney());
        }
        StatUtil.trackEventWithLabel("Recharge_Grade", money+"");
        rechargeAdapter.notifyDataSetChanged();
        startPay(selectedConfig);
    }

    /**
     * Handles taps in the pay-type popup only. The spacer header counts as a position, so a tap on
     * it returns, and adapter item 0 sits at the position equal to the header count, which is 1
     * here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {

        if (parent == payTypeListView)
        {
            if (position < payTypeListView.getHeaderViewsCount()) { return; }
            int index = Math.max(0,
                    position - payTypeListView.getHeaderViewsCount());
            PayItem item= (PayItem) payTypeAdapter.getItem(index)
                    .getData();

            PayType payType=item.getType();
            // Credit and union pay need READ_PHONE_STATE. Without it the item is parked in
            // pendingPayType and a prompt offers to request it, and the selection itself happens
            // later in retryPendingPay.
            boolean needAsk=payType==PayType.credit_pay||payType==PayType.union_pay;
            if(needAsk&&!hasPermissions("android.permission.READ_PHONE_STATE")){
                pendingPayType=item;
                showChoiceDialog(this,"授权提醒","银联支付需要手机状态权限,如果有弹窗请点击[允许]或者在手机设置中给予授权！",null, new ChoiceDialog.ChoiceDialogListener()
                {
                    @Override
                    public void onOK(Bundle params)
                    {
                        checkHasPermissions("android.permission.READ_PHONE_STATE");
                    }

                    @Override
                    public void onCancel(Bundle params)
                    {

                    }
                },"取消","去授权");

                return;
            }


            onPayTypeChosen(item);

        }
    }



    /**
     * Applies the chosen type and saves it as the user's last type, so later visits start from it.
     * It then closes the popup with its slide-out, logs the method name and rebuilds both lists.
     */
    private void onPayTypeChosen(PayItem item)
    {
        applySelectedPayType(item, loadedPayConfig);
        UserManager.saveLastPayType(item.getType());

        if(null!=mPopupWindow){
            hidePopupWithAnimation(mPopupWindow.getContentView());
        }
        AdStatHelper.addToDB(createStatEvent(StatAction.click,null,"支付方式_item").addParamForAction("paymentMethod",getSelectedPayType().getText()));
        refreshPayTypes();
    }

    /**
     * Reached after a permission grant or a return from the settings screen. The parked type is
     * applied only if deniedResults is non-empty and all of those permissions are now held.
     */
    private void retryPendingPay(){
        int sizeOfResult=deniedResults.size();
        if(sizeOfResult>0&&hasPermissions(deniedResults.toArray(new String[sizeOfResult]))){
            if(null!=pendingPayType){
                onPayTypeChosen(pendingPayType);
            }
        }
    }

    @Override
    protected void onPermissionsGranted(String[] mGrantedPermissions,String[] origPermissions)
    {
        retryPendingPay();
    }

    /**
     * Shows a second prompt whose OK opens the system permission settings. On return,
     * onActivityResult runs the same retry. The params bundle carries canceled set to false into
     * the dialog.
     */
    @Override
    protected void onPermissionsDenied(String[] origPermissions, List<String> _deniedAlwaysPermissions, List<String> _deniedPermissions)
    {
        Bundle params=new Bundle();
        params.putBoolean("canceled",false);

        showChoiceDialog(this,"权限提醒","银联支付需要手机状态权限,请在手机设置中给予授权！",params, new ChoiceDialog.ChoiceDialogListener()
        {
            @Override
            public void onOK(Bundle params)
            {
                gotoPermissionSettingActivity();
            }

            @Override
            public void onCancel(Bundle params)
            {

            }
        },"取消","确定");
    }

    /**
     * Checks in order for a tier, positive money, a logged-in user and a network. Each failure
     * returns, the last two with a toast.
     */
    private void startPay(PayConfig2 selectedConfig)
    {

        if (null == selectedConfig)
        {
            return;
        }

        if(selectedConfig.getMoney()<=0){

             return;
        }

        String userId = SupperApplication.getCurrentUserId();

        if (TextUtils.isEmpty(userId))
        {
            ToastUtil.show(this, "请先登录");
            return;
        }
        if (!NetworkUtil.isAvailable(this))
        {
            ToastUtil.show(this, "网络不通，请检查网络！");
            return;
        }

        PayType payType =  getSelectedPayType().getType();


        // The wap flag for the selected type wins over any native route, so such a type always
        // goes through the H5 page.
        if(null!=loadedPayConfig&&loadedPayConfig.useWap(payType)){

            payByWap(selectedConfig,payType);

            return;
        }



        // Without the wap flag only alipay and wxpay have a route. Any other selected type ends
        // here with no action.
        if (payType == PayType.alipay)
        {
            payByAlipay(selectedConfig, userId);
        }
        else if (payType == PayType.wxpay)
        {
            // wxpay goes native for the app types isWxPayEnabled accepts. Elsewhere it falls back
            // to the H5 page when UMShareAPI reports the WEIXIN client installed, and otherwise
            // only shows a toast.
            if(isWxPayEnabled()) {
                payByWeixin(selectedConfig);
            }else{

                if(isWeixinInstalled())
                {
                    payByWap(selectedConfig,payType);
                }else{

                    ToastUtil.show(this,"微信未安装~");
                }

            }
        }
    }

    /**
     * Reports a finished payment to Umeng and StatUtil and, when fromUrl is non-empty, to in-app
     * listeners. user_type falls back to 1999 when the logged-in user has none, and is absent when
     * no user is logged in.
     */
    public static void reportRechargeSuccess(float realPayMoney, int gold,
                                             PayType payType, String fromUrl,String pageFrom)
    {
        Logger.e("HW_PAY_TAG_DEBUG", "onPaySuccessForAll(),fromUrl=" + fromUrl);
        String eventId = null;
        String eventValueId = null;
        String codelabStr = null;
        Map<String, String> strListOfList = new HashMap<String, String>();
        strListOfList.put("price", String.valueOf(realPayMoney));
        strListOfList.put("gold_num", String.valueOf(gold));
        strListOfList.put("channel_id", SupperApplication.getChannelId());
        strListOfList.put("hobby_tag_id", UserManager.getHobbyTagId()+"");
        strListOfList.put("version_code", DeviceInfo.getVersionCode()+"");


        StatUtil.trackEventWithLabel("Recharge_Source",""+pageFrom);

        User user= UserManager.getUser();
        if(user!=null){
            String user_type=user.getUserRoleID();
            strListOfList.put("user_type",StringUtil.isEmpty(user_type)?"1999":user_type);
        }


        // Each known pay type maps to its own success event id, a value event id and a display
        // label used in Recharge_Method_Done.
        if (payType == PayType.alipay)
        {
            eventId = "recharge_success";
            eventValueId = "PAY_TYPE_ALIPAY";
            codelabStr = "支付宝";
        }
        else if (payType == PayType.paypal)
        {
            eventId = "recharge_success_paypal";
            eventValueId = "PAY_TYPE_PAYPAL";
            codelabStr = "PayPal";
        }
        else if (payType == PayType.wxpay)
        {
            eventId = "recharge_success_weixin";
            eventValueId = "PAY_TYPE_WEIXIN";
            codelabStr = "微信";
        }else if(payType==PayType.qq_pay){
            eventId = "recharge_success_qq";
            eventValueId = "PAY_TYPE_QQ";
            codelabStr = "QQ钱包";
        }else if(payType==PayType.union_pay){
            eventId = "recharge_success_union";
            eventValueId = "PAY_TYPE_UNION";
            codelabStr = "银行卡";
        }else if(payType==PayType.credit_pay){
            eventId = "recharge_success_credit";
            eventValueId = "PAY_TYPE_CREDIT";
            codelabStr = "信用卡";
        }
        else if (payType == PayType.hw_pay)
        {
            eventId = "recharge_success_huawei";
            eventValueId = "PAY_TYPE_HUAWEI";
            codelabStr = "华为支付";
        }
        else
        {
            codelabStr = "unknown";
        }


        // The in-app event goes out only when fromUrl is non-empty. executeEvent reacts to
        // eventRechargeSuccess by reloading pay types with position 3.
        boolean needSendMsg=StringUtil.isNotEmpty(fromUrl);

        try
        {
            if(needSendMsg){
                // The event goes to any target. This activity's executeEvent matches its id and
                // reloads pay types.
                Event e=new Event(EventTarget.any,DeviceInfo.eventRechargeSuccess);
                Map params=new HashMap();
                params.put("order_num",String.valueOf(gold));
                params.put("_gold_",gold+"");
                params.put("_money_",realPayMoney+"");
                e.setExtra(params);
                BaseApplication.getDefaultMessageSender().sendEvent(e);
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        // Pay types not matched above leave eventId null. For them, only the Recharge_Source label
        // and the optional eventRechargeSuccess event are sent, and every Umeng and done statistic
        // below is skipped.
        if (eventId == null) {

            return;
        }

        MobclickAgent.onEventValue(SupperApplication.getInstance(), eventId, strListOfList, 1);
        // Umeng value events take an integer. The money is truncated, and 1 is used when that
        // gives zero or less, so 6.9 counts as 6 and 0.5 counts as 1.
        MobclickAgent.onEventValue(SupperApplication.getInstance(), eventValueId, new HashMap<String, String>(), (int)realPayMoney>0?(int)realPayMoney:1);

        // calc_map repeats channel, hobby tag and gold, adds the package name and pay type name,
        // and copies user_type only when it was set above.
        Map<String, String> calc_map = new HashMap<String, String>();
        calc_map.put("channel_id", SupperApplication.getChannelId());
        calc_map.put("hobby_tag_id", String.valueOf(UserManager.getHobbyTagId()));
        calc_map.put("app_name_id", SupperApplication.getInstance().getPackageName());
        calc_map.put("pay_type", payType.name());
        calc_map.put("gold_num", String.valueOf(gold));
        String user_user_type=strListOfList.get("user_type");
        if(StringUtil.isNotEmpty(user_user_type)){
            calc_map.put("user_type",user_user_type);
        }

        MobclickAgent.onEventValue(SupperApplication.getInstance(), "recharge_success_calc", calc_map,(int)realPayMoney>0?(int)realPayMoney:1);

        // The same calc data is also sent under an event name prefixed with the channel id.
        String channelRechargeCalcEventName=SupperApplication.getChannelId()+"_recharge_calc";
        MobclickAgent.onEventValue(SupperApplication.getInstance(), channelRechargeCalcEventName, calc_map, (int)realPayMoney>0?(int)realPayMoney:1);

        StatUtil.trackEventWithLabel("Recharge_Done", realPayMoney+"");
        StatUtil.trackEventWithLabel("Recharge_Method_Done",codelabStr);

    }

    /**
     * Runs the native Alipay order and SDK call behind a progress dialog. The task's result status
     * string decides the outcome.
     */
    private void payByAlipay(PayConfig2 payConfig, String userId)
    {
        new AlipayPayTask(this, payConfig.getId(), payConfig.getMoney(),
                payConfig.getCoin(), userId, payConfig.getDiscount())
        {
            @Override
            protected void onSuccess(Object data) throws Exception
            {
                handlePayResult((String) data);
            }

            @Override
            protected void onPreExecute() throws Exception
            {
                super.onPreExecute();
                showProgressDialog("");
            }

            protected void handlePayResult(String resultStatus) throws Exception
            {
                // 9000 counts as paid. Success is reported with a null fromUrl, so no in-app
                // recharge event comes from here. An order event carries the task's order id, and
                // a temporary user may be sent to mobile binding. 8000 only shows a pending toast.
                if ("9000".equals(resultStatus))
                {
                    ToastUtil.show(SupperApplication.getAppContext(), "支付成功");
                    reportRechargeSuccess(getMoney(), getGold(),
                            PayType.alipay, null, pageFrom);
                    MainActivity.sendOrderEvent(
                            BaseApplication.getDefaultMessageSender(),
                            R1Activity.this.getLocation(), EventTarget.any, this.getOrderId());
                    bindMobileIfNeeded();
                    return;
                }
                else if ("8000".equals(resultStatus))
                {
                    ToastUtil.show(SupperApplication.getAppContext(), "支付结果确认中");
                    return;
                }
                else
                {
                    ToastUtil.show(SupperApplication.getAppContext(), "支付失败");
                    return;
                }
            }

            protected void onFinally() throws RuntimeException
            {
                super.onFinally();
                closeProgressDialog();
                // Any status other than 9000 sends a simple event from this page location once the
                // dialog is closed.
                if (!"9000".equals(getResultStatus()))
                {
                    MainActivity
                            .sendSimpleEvent(
                                    BaseApplication.getDefaultMessageSender(),
                                    R1Activity.this.getLocation(), EventTarget.any);
                }
            };
        }.execute();
    }

    /**
     * Only the progress dialog is handled here; no result callback is overridden on the wxpay
     * task.
     */
    private void payByWeixin(PayConfig2 payConfig)
    {
        new WXPayTask(this, payConfig.getId(), payConfig.getMoney(),
                payConfig.getCoin(), null, pageFrom)
        {
            @Override
            protected void onPreExecute() throws Exception
            {
                super.onPreExecute();

                showProgressDialog("订单处理中...");
            }

            @Override
            protected void onFinally() throws RuntimeException
            {
                super.onFinally();
                closeProgressDialog();
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 从权限设置页返回
        if(requestCode == 8369){

            // Runs the same retry as a direct grant, since the permission may have been given in
            // the settings screen.
            retryPendingPay();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Releases both adapters after the base teardown.
        super.onDestroy();
        if (null != payTypeAdapter)
        {
            payTypeAdapter.destory();
        }
        if (null != rechargeAdapter)
        {
            rechargeAdapter.destroy();
        }
    }

    /**
     * Opens mobile binding only for a temporary user with an empty phone number. Logged-out users
     * and users with a number stay on the page.
     */
    private void bindMobileIfNeeded(){
        User user= UserManager.getUser();
        if(user!=null&&user.isTempUser()&&StringUtil.isEmpty(user.getTel())){
            startActivity(BindMobileActivity.createIntent(this));
        }
    }

    /**
     * Numbers the fixed rules 1., 2. and 3. and joins them with newlines, none after the last,
     * giving a three-line block for the help dialog.
     */
    private static String buildExchangeRules()
    {
        List<String> rules = new ArrayList<String>();

            rules.add("兑换规则：1元=100金币,赠送的代金券与金币等值,有效期为90天,付费时优先扣除。");
            rules.add("安卓的金币和代金券不能在其他平台使用。");
            rules.add("如有疑问请致电客服000-00000000、13000000000（节假日）。");


        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < rules.size(); i++)
        {
            sb.append((i + 1) + "");
            sb.append(". ");
            sb.append(rules.get(i));
            if (i < rules.size() - 1)
            {
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * Creates the payment WebView once and adds it to the global view at zero height, so its page
     * runs without taking space. Later calls reuse it.
     */
    private void ensureWebView()
    {
        if (webView != null) { return; }
        webView = new WebView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        webView.setLayoutParams(params);
        getGlobalView().addView(webView);

    }

    /**
     * Asks the server for an H5 payment page for this money and type, loads that HTML into the
     * WebView and steers its navigation. isLoadingWeb covers only order creation and is cleared in
     * onFinally, before the page finishes loading.
     */
    private void payByWap(final PayConfig2 payConfig, PayType payType)
     {
        if (isLoadingWeb)
            return;

        ensureWebView();
        isLoadingWeb = true;
        new CreateRechargeOrderTask(this, payConfig.getMoney(), payType)
        {
            @Override
            protected void onSuccess(Object data) throws Exception
            {
                handleH5Html((String) data);
            };

            @Override
            protected void onException(Exception e) throws RuntimeException
            {
                super.onException(e);
                closeProgressDialog();
            };

            @Override
            protected void onPreExecute() throws Exception
            {
                super.onPreExecute();
                showProgressDialog("");
            };

            // An empty HTML string ends the flow. Otherwise caching is turned off and JavaScript
            // and script-opened windows are enabled before loading. The client is attached after
            // loadDataWithBaseURL.
            protected void handleH5Html(String html) throws Exception
            {
                super.onSuccess(html);
                if(StringUtil.isEmpty(html)){
                    return;
                }
                WebSettings webSettings = webView.getSettings();
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 硬加载
                webSettings.setAllowFileAccess(true);
                webSettings.setJavaScriptEnabled(true);// 设置webview支持JAVASCRIPT
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 由脚本全自动添加窗口
                webView.loadDataWithBaseURL(null, html, "text/html",
                        "utf-8", null);

                webView.setWebViewClient(new WebViewClient()
                {
                    // Tries three handlers in order: the Alipay SDK interceptor,
                    // WebViewActivity.handleAlipayUrl, then weixin-scheme links. Those links go to
                    // the system as an intent and close the progress dialog. Anything else takes
                    // the default WebViewClient handling.
                    @Override
                    public boolean shouldOverrideUrlLoading(final WebView view,
                            final String url)
                    {
                        PayTask alipay = new PayTask(R1Activity.this);
                        // 调用统一支付接口，被拦截时将触发H5PayCallback回调，其中返回内容包含了支付结果以及调起方支付或再次发起支付的url
                        boolean isIntercepted = alipay.payInterceptorWithUrl(
                                url, true, new H5PayCallback()
                                {
                                    @Override
                                    public void onPayResult(final H5PayResultModel result)
                                    {
                                        // 支付结果处理
                                        if(result==null){
                                            return;
                                        }
                                        // A null result or an empty return URL is ignored, leaving
                                        // the page where it is.
                                        String returnUrl=result.getReturnUrl();
                                        if(StringUtil.isEmpty(returnUrl)){
                                            return;
                                        }
                                        // WebView calls must run on the UI thread, so the return
                                        // URL is loaded through runOnUiThread.
                                        runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                webView.loadUrl(result.getReturnUrl());
                                            }
                                        });

                                    }
                                });
                        // 被拦截，则无需继续加载该URL
                        if (isIntercepted)
                        {
                            return true;
                        }

                        if(WebViewActivity.handleAlipayUrl(view,url))
                        {
                                return true;
                        }

                        if (url.startsWith("weixin"))
                        {
                            Intent intent = new Intent();
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                            closeProgressDialog();
                            return true;
                        }

                        return super.shouldOverrideUrlLoading(view, url);
                    }

                    @Override
                    public void onReceivedError(WebView view,
                            WebResourceRequest request, WebResourceError error)
                    {
                        // A load error only closes the progress dialog. The WebView stays attached
                        // for the next attempt.
                        super.onReceivedError(view, request, error);
                        closeProgressDialog();
                    }
                });
            }

            @Override
            protected void onFinally() throws RuntimeException
            {
                super.onFinally();
                isLoadingWeb = false;
            }

        }.execute();

    }

    private boolean isWeixinInstalled()
    {
        UMShareAPI umShareAPI = UMShareAPI.get(this);
        return umShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN);
    }

    /**
     * Native wxpay is allowed only for app types 0, 1 and 4. Other types use the installed-client
     * check and the H5 route in startPay.
     */
    public static boolean isWxPayEnabled()
    {

        int app_type=DeviceInfo.getAppType();
        return app_type==0||app_type==1||app_type==4;
    }



    /**
     * Toggles the drop-down under the selector. An empty or missing adapter does nothing, and a
     * showing popup is slid out. Otherwise a new list view and PopupWindow are built each time
     * around the shared payTypeAdapter.
     */
    private void showPayTypePopup()
    {
        if(payTypeAdapter==null||payTypeAdapter.getCount()==0){
            return;
        }

        if (null != mPopupWindow && mPopupWindow.isShowing())
        {
            hidePopupWithAnimation(mPopupWindow.getContentView());
            return;
        }

        loadInflater();

        int X_Offset = 0;

        View contentView = inflater.inflate(
                R.layout.popup_pay_type_select, null);

        payTypeListView = (ListView) contentView
                .findViewById(R.id.act_goldcoin_recharge_pay_type_lv);

        // The spacer header is a fiftieth of 100dp in pixels, and the popup is raised by half of
        // it. Example: where 100dp is 300px, the spacer is 6px and Y_Offset is -3.
        int height_px = DensityUtil.dip2px(this, 100);
        int Y_Offset = -((height_px / 50) / 2);
        payTypeListView.addHeaderView(createHeaderSpacer(height_px / 50));
        payTypeListView.setAdapter(payTypeAdapter);
        payTypeListView.setOnItemClickListener(this);
        // The popup takes the selector row's width, so it lines up under that row.
        int width = payTypeSelectedLayout.getWidth();
        if (null != mPopupWindow)
        {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        mPopupWindow = new PopupWindow(contentView, width,
                LinearLayout.LayoutParams.WRAP_CONTENT, false);
        mPopupWindow.setOutsideTouchable(false);
        contentView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                try
                {
                    hidePopupWithAnimation(mPopupWindow.getContentView());
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
                (Bitmap) null));
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Style 0 turns off window animations, leaving the slide to getShowAnimation and
        // getHideAnimation.
        mPopupWindow.setAnimationStyle(0);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                // On dismiss the arrow is set back to point down, and clearOnDismissListener is
                // called with the popup.
                clearOnDismissListener(mPopupWindow);
                try
                {
                    payTypeArrowIv.setImageResource(R.drawable.ic_arrow_new_down);
                    hidePopupWithAnimation(mPopupWindow.getContentView());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // The arrow points up while the popup shows. The content slides in after showAsDropDown
        // has placed it.
        payTypeArrowIv.setImageResource(R.drawable.ic_arrow_new_up);
        mPopupWindow.showAsDropDown(payTypeSelectedLayout, X_Offset,Y_Offset);
        contentView.startAnimation(getShowAnimation());

    }

    private View createHeaderSpacer(int height)
    {
        View hv = new View(this);
        AbsListView.LayoutParams layoutParams = new ListView.LayoutParams(
                ListView.LayoutParams.MATCH_PARENT, height);
        hv.setLayoutParams(layoutParams);
        hv.setBackgroundColor(Color.parseColor("#00000000"));
        return hv;
    }

    /**
     * While the popup shows, the first down event reaching this activity starts its slide-out and
     * is consumed, so that tap does not also reach the views underneath.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if(null!=mPopupWindow&&ev.getAction()==MotionEvent.ACTION_DOWN&&mPopupWindow.isShowing()){
            hidePopupWithAnimation(mPopupWindow.getContentView());
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Built once: moves the content from one own height above its place down to its place over 300
     * ms, slowing towards the end.
     */
    private Animation getShowAnimation()
    {
        if (null == showAnimation)
        {
            showAnimation = new TranslateAnimation(Animation.ABSOLUTE,
                    0.0f,// 开始x
                    Animation.ABSOLUTE, 0.0f,// 结束x
                    Animation.RELATIVE_TO_SELF, -1.0f,// 起始y
                    Animation.RELATIVE_TO_SELF, 0.0f);// 结束y
            showAnimation.setInterpolator(new DecelerateInterpolator());
            showAnimation.setDuration(300);
        }
        return showAnimation;
    }

    /**
     * Reverse slide upward over 300 ms. The end listener is set again on every call and calls
     * closePopupWindow, so the window goes only after the slide finishes.
     */
    private Animation getHideAnimation()
    {
        if (null == hideAnimation)
        {

            hideAnimation = new TranslateAnimation(Animation.ABSOLUTE,
                    0.0f,// 开始x
                    Animation.ABSOLUTE, 0.0f,// 结束x
                    Animation.RELATIVE_TO_SELF, 0.0f,// 起始y
                    Animation.RELATIVE_TO_SELF, -1f);// 结束y
            hideAnimation.setInterpolator(new DecelerateInterpolator());
            hideAnimation.setDuration(300);
        }

        hideAnimation.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                closePopupWindow();
            }
        });

        return hideAnimation;
    }

    /**
     * Null content does nothing. Otherwise the popup closes through the hide animation's end
     * listener.
     */
    private void hidePopupWithAnimation(View contentView)
    {
        if(null==contentView)
            return;
        contentView.startAnimation(getHideAnimation());
    }

    /**
     * Builds a new dialog on every call. The update layout is set as a view before show, then the
     * window content is replaced with the help layout holding the numbered rules. Back goes to
     * dismissHelpDialog through DialogFactory's listener, and any failure is only printed.
     */
    private void showHelpDialog()
    {
        try{
            helpDialog = DialogFactory.create(this);
            View contentView = LayoutInflater.from(this).inflate(
                    R.layout.layout_rec_help, null);
            TextView tv = (TextView) contentView
                    .findViewById(R.id.layout_rec_help_desc);
            tv.setText(buildExchangeRules());



            ((DialogFactory) helpDialog)
                    .setOnKeyDownBackListener(new DialogFactory.BackKeyListener() {

                        @Override
                        public boolean onBack() {
                            dismissHelpDialog();
                            return true;
                        }
                    });
            helpDialog.setView(getLayoutInflater().inflate(R.layout.layout_app_update, null));
            helpDialog.show();
            helpDialog.getWindow().setContentView(contentView);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void dismissHelpDialog()
    {
        if (null != helpDialog)
        {
            helpDialog.dismiss();
        }
    }

    // view 类统计同一目标只记录一次，重复的返回无效记录
    private StatRecord createStatEvent(StatAction action, Object params,String target){
         // The key joins view, the target and, when params exist, the MD5 of their JSON, so one
         // tier or banner logs once while a different one still logs. Example: a second view of
         // the same tier returns a fresh record with setTempValid(false). Click actions skip this
         // block and always build a full record.
         if(action==StatAction.view){

             String key=StatAction.view.name()+"_"+target;

             if(params!=null){
                 Gson gson=GsonUtil.getGson();
                 key+="_"+Md5Util.toMd5(gson.toJson(params));
             }
             if(viewedEventKeys.containsKey(key)){
                 StatRecord statRecord=new StatRecord();
                 statRecord.setTempValid(false);
                 return statRecord;
             }
             viewedEventKeys.put(key,"-");
         }

         // Full records carry the recharge page key, the parent page, the current page params, the
         // params as JSON, the action name and the target.
         StatRecord record = StatRecord.getNewInstance();
         record.setPage(PageKey.recharge.name());
         record.setParentPage(getParentPage());
         record.addParamForPage(getCurPageParams());
         if(params!=null){
             Gson gson=GsonUtil.getGson();
             record.setActionParams(gson.toJson(params));
         }
         record.setAction(action.name());
         record.setTarget(target);
         return record;
     }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event, with repeat count 0, can be held by shouldInterceptExit. A
        // held press is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            if(shouldInterceptExit()){
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onGoBack() {
        // Applies the same exit hold to the action bar's back action.
        if(shouldInterceptExit()){
            return;
        }
        super.onGoBack();
    }

    /**
     * Keeps at most one reward view at the top of contentLayout. A non-null detail replaces an
     * existing one or adds one, and null removes it. addStatics runs only when none was there, so
     * reloads do not log it again. The timer's timeout reloads with position 5.
     */
    private void showRechargeReward(RewardDetail rewardDetail){

        if(null!=rewardDetail){

            RechargeRewardView rechargeRewardView=new RechargeRewardView(this);

            rechargeRewardView.setTjPageParams("充值页面",getParentPage());

            rechargeRewardView.setData(rewardDetail);

            rechargeRewardView.setTimeOutListener(new TextTimer.TimeOutListener(){

                @Override
                public void onTimeOut() {

                    loadPayTypes(5);
                }
            });

            if(contentLayout.getChildAt(0) instanceof RechargeRewardView) {

                contentLayout.removeViewAt(0);
            }
            else
            {
                rechargeRewardView.addStatics();
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            layoutParams.bottomMargin = DensityUtil.dip2px(rechargeRewardView.getContext(), 5);
            contentLayout.addView(rechargeRewardView, 0, layoutParams);

        }else{

            if(contentLayout.getChildAt(0) instanceof RechargeRewardView) {

                contentLayout.removeViewAt(0);
            }
        }

    }

    /**
     * Reacts to the recharge-success event, which reportRechargeSuccess sends when fromUrl is
     * non-empty, by reloading with position 3. Other events only reach the base handler.
     */
    @Override
    public void executeEvent(Event event) {
        super.executeEvent(event);
        if(null==event){

            return;
        }
        if(event.getWhat()==DeviceInfo.eventRechargeSuccess){

            loadPayTypes(3);

        }
    }

    /**
     * Returns false, letting the page close, whenever UserManager holds any discount, valid or
     * not. With none stored it starts loadRechargeDiscount and holds the exit; that task then
     * shows the dialog or finishes the activity.
     */
    private boolean shouldInterceptExit(){

         DiscountInfo rechargeDiscount= UserManager.getRechargeDiscount();

         if(rechargeDiscount!=null&&!rechargeDiscount.isValid()){

             return false;
         }

         if(rechargeDiscount!=null){

             return false;
         }

         loadRechargeDiscount();

         return true;
    }

    /**
     * Fetches the discount behind a progress dialog. A valid discount whose dialog has not been
     * shown opens it. Any other result, including null, finishes the activity. After an exception
     * the page stays open, and onFinally clears the flag so a later back press tries again.
     */
    private void loadRechargeDiscount(){

        if(isLoadingDiscount){

            return;
        }
        isLoadingDiscount=true;
        new TakeRechargeDiscountTask(this){
            @Override
            protected void onSuccess(Object s) throws Exception {
                handleDiscount((DiscountInfo)s);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();

                showProgressDialog("");
            }

            protected void handleDiscount(DiscountInfo discountInfo) throws Exception {
                super.onSuccess(discountInfo);
                boolean hasShownLastStumble= UserManager.isDiscountDialogShown();
                if(discountInfo!=null&&discountInfo.isValid()&&!hasShownLastStumble){
                   showDiscountDialog(discountInfo);
                }else{
                    finish();
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();

                isLoadingDiscount=false;

                closeProgressDialog();
            }
        }.execute();


    }

    private void showDiscountDialog(DiscountInfo discountInfo){

        // The expiry is parsed as yyyy-MM-dd HH:mm:ss into milliseconds for the dialog, along with
        // the discount divided by ten.
        long endTime= DateUtil2.getMillonsByDateStr(discountInfo.getExpire(),"yyyy-MM-dd HH:mm:ss");

        Dialog dialog=RechargeDialogUtil.createDiscountDialog(this,discountInfo.getDiscount()/10,endTime,"");

        // Handle type 1 routes this dialog's dismissal to onDismiss below.
        dialog.setOnDismissListener(new DialogDismissListener(1,this,null));

        dialog.show();
    }

    /**
     * Base handling wins when it returns true. Type 1 is the discount dialog: it is marked as
     * shown, so a later loadRechargeDiscount finishes the page instead of showing it again, and
     * pay types reload with position 2. Other types return false.
     */
    @Override
    public boolean onDismiss(int handleType, DialogInterface dialogInterface, Bundle params) {

        if(super.onDismiss(handleType,dialogInterface,params)){
            return true;
        }

        // 优惠弹窗关闭
        if(handleType==1){

            UserManager.setDiscountDialogShown(true);

            loadPayTypes(2);

            return true;
        }
        return false;
    }
}
