/*
 * Abstract purchase screen that slides a recharge panel over the page when the user's coin balance
 * falls short. showRechargePanel records the needed coins and loads the pay configuration in the
 * background. The result is filtered into recharge tiers for the current pay type, and the panel
 * is measured and animated open. Tapping a tier logs statistics and sends the payment down one
 * route: an H5 page in a hidden WebView, the Alipay task, the WeChat task, a reflectively loaded
 * hw_pay proxy, or an injected gg_pay executor. Fields such as payType, payConfig, buyAmount,
 * buyType and totalViewHeight are shared by the loaders, the list refresh and the animations.
 * Closing may first fetch a recharge discount and show a dialog, and subclasses are told through
 * onRechargeLayoutHidden when the panel has gone.
 */
package com.pelverix.activity;

import analytics.AdStatHelper;
import com.soltebex.pay.PayListener;
import app.api.AppConfigLoader;
import app.device.DeviceInfo;
import download.DownloadListener2;
import framework.TaskHandlerProvider;
import app.ui.holder.BatchBuyData;
import dialog.DialogFactory;
import pay.DiscountInfo;
import pay.PayConfig;
import recharge.PayConfig2;
import recharge.RewardDetail;
import app.response.UrlConfig;
import app.stat.PageKey;
import app.stat.PageStat;
import app.stat.PageTitles;
import app.stat.StatAction;
import app.stat.StatRecord;
import kit.DateUtil2;
import kit.DensityUtil;
import kit.GsonUtil;
import kit.StringUtil;
import kit.ToastUtil;

import com.pelverix.model.Book;
import com.pelverix.model.ChapterInfo;
import com.pelverix.model.HomeItem;
import com.pelverix.model.LandInfo;
import com.pelverix.model.PayItem;
import com.pelverix.model.PurchaseInfo;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.pay.AlipayTask;
import com.pelverix.pay.PayExecutor;
import com.pelverix.pay.PayInitHelper;
import com.pelverix.pay.PayType;
import com.pelverix.task.CreateRechargeOrderTask;
import com.pelverix.task.UserInfoSyncTask;
import com.pelverix.util.AnimationUtil;
import com.pelverix.util.RechargeDialogUtil;
import com.pelverix.util.LandTypeRouter;
import com.pelverix.util.StatUtil;
import com.pelverix.util.UserManager;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.DialogDismissListener;
import com.core.sdk.core.EventTarget;
import com.core.sdk.ui.adapter.ListItem;
import com.core.sdk.ui.listview.ScrollbarListView;
import com.core.sdk.ui.scrollview.MyScrollView;
import com.pelverix.R;
import com.pelverix.adapter.R1PayTypeAdapter;
import com.pelverix.adapter.R1RechargeAdapter;
import com.pelverix.recycler.WrapRecyclerView;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.signlebuy.BuyView;
import com.pelverix.pay.InjectPayExecutor;
import com.pelverix.task.LoadPayTypeTask;
import com.pelverix.task.TakeRechargeDiscountTask;
import com.pelverix.widget.RechargeRewardView;
import com.pelverix.widget.TextTimer;
import com.pelverix.wxapi.WXPayTask;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import roboguice.inject.InjectView;
import dialog.ChoiceClickListener;

/**
 * Subclasses must implement onRechargeLayoutHidden and may override getBook, getPromoCount,
 * resetSummary and getTopBar. onRechargeItemClick adds extra recharge statistics when the runtime
 * class is SignleBuyActivity, SignlePurchaseActivity or R2bActivity.
 */
public abstract class R2aActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener, WrapRecyclerView.ItemClickListener {

    /**
     * Static, so it is shared by every instance of every subclass. 0 lets isClickAllowed pass a
     * click; any other value blocks clicks until the delayed reset scheduled in
     * removeBookListeners sets it back to 0.
     */
    private static final AtomicInteger clickGuard = new AtomicInteger(0);
    /**
     * Guards the read of clickGuard and the increment that follows it as one step, so two
     * near-simultaneous callers cannot both see 0 and both be allowed.
     */
    private static final Object clickLock = new Object();

    @InjectView(R.id.act_r2a_recharge_lv)
    private WrapRecyclerView rechargeList;

    @InjectView(R.id.act_r2a_top_layout_rt_4_reward_desc)
    TextView rewardDescTv;

    @InjectView(R.id.act_r2a_top_layout_rt_4_balance)
    TextView balanceTv;

    /**
     * onClick handles a tap on activityTv only when this model is set; its LandInfo decides which
     * page opens.
     */
    HomeItem promoModel;

    /**
     * Filled by annotation with the named executor class. It may stay null, which is why every
     * gg_pay call goes through isGgPayEnabled first.
     */
    @InjectPayExecutor(executorName = "com.gg.play.GGPayProxy")
    PayExecutor ggPayExecutor;

    @InjectView(R.id.include_recharge_discount_layout)
    LinearLayout rewardContainer;

    @InjectView(R.id.act_signle_buy_include_view)
    View singleBuyView;
    @InjectView(R.id.act_signle_buy_include_child_layout)
    View singleBuyChildLayout;
    @InjectView(R.id.act_r2a_recharge_lv_layout)
    View rechargeListLayout;

    @InjectView(R.id.act_r2a_recharge_help_tv)
    View helpTv;
    @InjectView(R.id.act_r2a_recharge_protocol_tv) View protocolTv;

    @InjectView(R.id.act_r2a_recharge_huo_dong_tv)
    TextView activityTv;

    @InjectView(R.id.root_layout_include_recharge)
    MyScrollView rootScrollView;

    R1RechargeAdapter rechargeAdapter;

    @InjectView(R.id.act_r2a_root_layout)
    View rootLayout;

    @InjectView(R.id.act_r2a_pay_type_layout)
    View payTypeLayout;

    @InjectView(R.id.act_r2a_pay_type_name)
    TextView payTypeNameTv;

    @InjectView(R.id.act_r2a_top1_tv_2)
    TextView top1Tv;

    @InjectView(R.id.act_r2a_top_layout_rt_2_buy_count)
    TextView buyCountTv;

    @InjectView(R.id.act_r2a_top_layout_rt_2_buy_price)
    TextView buyPriceTv;

    @InjectView(R.id.act_r2a_pay_type_lst)
    private ScrollbarListView payTypeListView;

    /** 本次购买所需金币数，由 setBuyAmount() 设置 */
    int buyAmount;

    @InjectView(R.id.act_r2a_top_layout_rt_2_buy_price_layout) View buyPriceLayout;

    @InjectView(R.id.act_r2a_top_layout_rt_2_buy_price_new)
    TextView buyPriceNewTv;

    @InjectView(R.id.act_r2a_top_layout_rt_2_buy_free_gold_num)
    TextView freeGoldNumTv;

    @InjectView(R.id.act_r2a_top_layout_rt_4_book_name)
    TextView bookNameTv;

    public void setPayListener(PayListener payListener) {
        this.payListener = payListener;
    }

    /**
     * Only LinearLayout and RelativeLayout parameters are handled. Under any other parent type the
     * height is left unchanged and nothing is reported.
     */
    protected final void setSingleBuyHeight(int h) {
        ViewGroup.LayoutParams layoutParams = singleBuyChildLayout.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layoutParams;
            lp.height = h;
            singleBuyChildLayout.setLayoutParams(lp);
        } else if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutParams;
            lp.height = h;
            singleBuyChildLayout.setLayoutParams(lp);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All injected views are dereferenced right after this call, so they must already be bound
        // when super.onCreate returns.
        super.onCreate(savedInstanceState);
        singleBuyView.setOnClickListener(this);

        rechargeAdapter = new R1RechargeAdapter(this);
        rechargeList.setAdapter(rechargeAdapter);
        rechargeList.setOnItemClickListener(this);

        singleBuyChildLayout.setOnClickListener(this);

        payTypeNameTv.setOnClickListener(this);

        // setFlags replaces the whole flag set rather than adding to it. Anti-aliasing is
        // therefore switched back on in the next line.
        payTypeNameTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        payTypeNameTv.getPaint().setAntiAlias(true);

        // The hw channel hides the change-pay row and fixes payType to hw_pay. The gg channel
        // initializes the pay helper and registers a status callback on the executor when one was
        // injected. Every other channel restores the pay type saved by selectPayType, shows its
        // label and shows the change-pay row.
        if (StatUtil.isHwChannel()) {
            findViewById(R.id.act_r2a_recharge_change_pay_layout).setVisibility(View.GONE);
            payType = PayType.hw_pay;
        } else if (StatUtil.isGgChannel()) {
            PayInitHelper.init(this, new paysdk.InitCallback() {

            });
            if (ggPayExecutor != null) {
                ggPayExecutor.setTaskStatus(new paysdk.TaskStatusCallback() {

                });
            }
        } else {
            payType = UserManager.getPayType();
            payTypeNameTv.setText(getPayTypeName(payType.name()));
            findViewById(R.id.act_r2a_recharge_change_pay_layout).setVisibility(View.VISIBLE);
        }

        helpTv.setOnClickListener(this);
        protocolTv.setOnClickListener(this);
        activityTv.setOnClickListener(this);
    }

    /**
     * 设置本次购买所需金币数
     *
     * @param buyAmount 需要的金币数
     * @param mFree 未使用
     */
    public void setBuyAmount(int buyAmount, int mFree) {
        // Only buyAmount is stored. The value takes effect on the next refreshRechargeItems call,
        // which uses it to drop tiers that cannot cover the purchase.
        this.buyAmount = buyAmount;
    }

    /**
     * 余额不足时打开充值面板：档位按本次所需金币数筛选，加载后面板滑出
     *
     * @param payPrice 需要的金币数
     * @param buyType  购买类型：1 单章、2 批量、3 整本
     */
    protected final void showRechargePanel(int payPrice, int buyType) {
        // Mode 0 is the full opening path in loadPayTypeAndRefresh. After loading, the panel is
        // measured on first use, or shown with animation when its height is already known.
        this.buyAmount = payPrice;
        this.buyType = buyType;
        loadPayTypeAndRefresh(0);
    }

    /**
     * 根据支付配置刷新充值档位列表
     * <p>
     * 只显示当前支付方式 {@link #payType} 的档位（华为支付没有档位时使用微信的档位），并过滤掉：
     * <ol>
     *   <li>非首充时段的首充档位</li>
     *   <li>没有有效优惠且需要购买时，充值后金币+代金券仍不足 {@link #buyAmount} 的档位</li>
     * </ol>
     * <p>若过滤后列表为空则只显示最后一个档位。
     *
     * @param payConfig 从服务端加载的支付配置
     */
    private void refreshRechargeItems(PayConfig payConfig) {
        // The adapter is cleared first, so each refresh rebuilds the tier list from scratch rather
        // than appending to it.
        rechargeAdapter.clearData();
        User cUser = UserManager.getUser();
        int existCoin = 0;
        int coupon = 0;
        if (cUser != null) {
            existCoin = (int) cUser.getAndroidGoldNum();
            coupon = cUser.getCoupon();
        }
        // Coins are truncated to int and added to coupons. Example: 30 coins and 20 coupons give
        // gold = 50.
        int gold = existCoin + coupon;
        // Tiers are taken for the current pay type. When hw_pay has no tiers of its own, the wxpay
        // tiers are shown in their place.
        List<PayConfig2> tempConfigs = R1Activity.getConfigsByPlatform(payConfig, payType);
        if ((tempConfigs==null || tempConfigs.size()==0) && payType == PayType.hw_pay) {
            tempConfigs = R1Activity.getConfigsByPlatform(payConfig, PayType.wxpay);
        }
        if (tempConfigs != null && tempConfigs.size() != 0) {
            DiscountInfo discountInfo = UserManager.getDiscountInfo();
            for (PayConfig2 config : tempConfigs) {
                if (!payConfig.isFirstRecharge() && config.isFirstRechargeItem()) {// 如果当前不是首充时间段,但档位支持首充套餐,则不显示该档位
                    continue;
                }
                // The affordability check runs only when no valid discount exists and buyAmount is
                // positive, so with buyAmount 0 every tier passes. Example: gold 50, a tier of 500
                // coins plus 100 coupons, buyAmount 700. Then c = 150 and tCoin = 650, which is
                // below 700, so the tier is skipped.
                if ((discountInfo == null || !discountInfo.isValid())
                    && buyAmount > 0) {
                    // For buyType 4 a tier's bonus coupons are not counted toward covering the
                    // purchase.
                    int freeNumByCoupon = buyType == 4 ? 0 : config.getCoupon();
                    int c = gold + freeNumByCoupon;
                    int tCoin = config.getCoin() + c;
                    if (tCoin < buyAmount) {
                        continue;
                    }
                }
                rechargeAdapter.addItem(config, new BatchBuyData(false));
            }
            // 没有满足条件的档位时只显示最后一个档位
            if(rechargeAdapter.getItemCount()==0){
                PayConfig2 payConfig2 = tempConfigs.get(tempConfigs.size()-1);
                rechargeAdapter.addItem(payConfig2, new BatchBuyData(true));
            }
            rechargeAdapter.notifyDataSetChanged();
            // Scrolls the panel back to the top 300 ms after the list changes.
            onStop2();

        }
    }

    /**
     * The map is attached to the LandInfo in onClick. It carries the source class name, the page
     * history string and, only when the current page has parameters, those parameters as JSON.
     */
    private Map<String, String> buildPageParams() {
        Map<String, String> params = new HashMap<>();
        params.put("_s_from_m_address_e_", getClass().getName());
        params.put("KEY_FROM_PAGE_HISTORY", SupperActivity.getPageHistory_append_to_str(getIntent(), null));
        Map<String, Object> pageParams = getCurPageParams();
        if (pageParams != null && pageParams.size() > 0) {
            params.put("KEY_FROM_URL_PARAMS", GsonUtil.getGson().toJson(pageParams));
        }
        return params;
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity. Every branch records a click StatRecord through
        // buildRechargeEvent, each with its own target label.
        if (v == activityTv) {
            if (promoModel != null) {
                // Any exception while dispatching or logging, including one from a missing
                // LandInfo, is printed and swallowed, so the tap simply does nothing.
                try {
                    LandInfo landInfo = promoModel.getLand();
                    landInfo.setTempIntentData(buildPageParams());
                    LandTypeRouter.dispatchLand(this, landInfo);

                    Map<String, Object> params = new HashMap<>();
                    params.put("title", promoModel.getTitle());
                    if (promoModel.getLand() != null) {
                        params.put("land", promoModel.getLand());
                    }
                    StatRecord track = buildRechargeEvent(StatAction.click, params, "充值活动文案_button");
                    AdStatHelper.addToDB(track);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (v == helpTv) {
            showRechargeHelpDialog();
            StatRecord track = buildRechargeEvent(StatAction.click, null, "充值帮助_button");
            AdStatHelper.addToDB(track);
        } else if (v == protocolTv) {
            try {
                UrlConfig config = AppConfigLoader.getUrlInfo();
                // When AppConfigLoader has no URL configuration, a built-in agreement address is
                // used instead of config.getUserAgreement().
                Intent intent = BarHasSharedWebActivity.createIntent(this, "用户协议", config == null ? "https://act.example/app-service-agreement?hostsdk=unshareable" : config.getUserAgreement(), false);
                intent.putExtra("IS_USER_AGREE_MENT", true);
                startActivity(intent);

                StatRecord track = buildRechargeEvent(StatAction.click, null, "用户协议_button");
                AdStatHelper.addToDB(track);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v == payTypeNameTv) {
            showPayTypeLayout();
            StatRecord track = buildRechargeEvent(StatAction.click, null, "支付方式_button");
            AdStatHelper.addToDB(track);
            StatUtil.onEvent("Recharge_Method_Click");
        } else if (v == singleBuyChildLayout) {
            // Taps on the panel's own layout or on the outer overlay close the panel only while it
            // is visible.
            if(singleBuyChildLayout.getVisibility()==View.VISIBLE) {
                closeRechargeLayout();
            }
        } else if (v == singleBuyView) {
            if(singleBuyChildLayout.getVisibility()==View.VISIBLE) {
                closeRechargeLayout();
            }
        }
    }

    private void showPayTypeLayout() {
        // The adapter and its click listener are created once. Pay types are loaded only while the
        // list is still empty, so later opens reuse the filled list.
        if (payTypeAdapter == null) {
            payTypeAdapter = new R1PayTypeAdapter(this);
            payTypeListView.setOnItemClickListener(this);
            payTypeListView.setAdapter(payTypeAdapter);
        }
        if (payTypeAdapter.getCount() == 0) {
            loadPayTypes();
        }
        // The pay-type list takes the place of the tier list. selectPayType swaps them back.
        payTypeLayout.setVisibility(View.VISIBLE);
        rechargeListLayout.setVisibility(View.GONE);
    }

    /**
     * Maps a PayType enum name to its display label. Null, empty or unrecognized names fall
     * through to the Alipay label, the same as alipay. Example: "wxpay" returns "微信", and "hw_pay"
     * returns "支付宝".
     */
    public static String getPayTypeName(String payType) {
        String name = "支付宝";
        if (!StringUtil.isEmpty(payType)) {
            if(payType.equals(PayType.alipay.name())) {
                name = "支付宝";
            }else if(payType.equals(PayType.wxpay.name())) {
                name = "微信";
            }else if(payType.equals(PayType.paypal.name())) {
                name = "PayPal";
            }else if(payType.equals(PayType.qq_pay.name())) {
                name = "QQ钱包";
            }else if(payType.equals(PayType.union_pay.name())) {
                name = "银行卡";
            }else if(payType.equals(PayType.credit_pay.name())) {
                name = "信用卡";
            }
        }
        return name;
    }

    /**
     * Re-checks the permissions collected in deniedResults. Only when hasPermissions reports them
     * granted and onItemClick has parked a pay item is that item applied through selectPayType.
     */
    private void retryPendingPay() {
        int length = deniedResults.size();
        if (length > 0) {
            if (hasPermissions(deniedResults.toArray(new String[length]))) {
                if (pendingPayItem != null) {
                    selectPayType(pendingPayItem);
                }
            }
        }
    }

    @Override
    protected void onPermissionsGranted(String[] permissions, String[] grantedResults) {
        retryPendingPay();
    }

    @Override
    protected void onPermissionsDenied(String[] permissions, List<String> denied, List<String> dialogDeniedResults) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("canceled", false);
        showChoiceDialog(this, "权限提醒", "银联支付需要手机状态权限,请在手机设置中给予授权！", bundle, new ChoiceClickListener.ChoiceDialogListener() {
            @Override
            public void onOK(Bundle extras) {
                gotoPermissionSettingActivity();
            }

            @Override
            public void onCancel(Bundle extras) {

            }
        }, "取消", "确定");
    }

    /**
     * A union_pay or credit_pay item parked while READ_PHONE_STATE is missing. retryPendingPay
     * applies it once the permission is granted.
     */
    private PayItem pendingPayItem = null;

    /**
     * The choice is saved through UserManager.setPayType, so onCreate restores it next time. The
     * view switches back to the tier list, and only the matching pay-type row stays selected.
     */
    private void selectPayType(PayItem payType) {
        this.payType = payType.getType();
        UserManager.setPayType(this.payType);
        payTypeNameTv.setText(getPayTypeName(this.payType.name()));
        payTypeLayout.setVisibility(View.GONE);
        rechargeListLayout.setVisibility(View.VISIBLE);

        List<ListItem<PayItem, BatchBuyData>> items = payTypeAdapter.getItems();
        for (ListItem<PayItem, BatchBuyData> item : items) {
            BatchBuyData batchBuyData = item.getState();
            PayItem payItem = item.getData();
            if (batchBuyData != null && payItem != null) {
                batchBuyData.setSelected(payItem.getType() == R2aActivity.this.payType);
            }
        }
        payTypeAdapter.notifyDataSetChanged();
        StatRecord track = buildRechargeEvent(StatAction.click, null, "支付方式_item").addParamForAction("paymentMethod", payType.getText());
        AdStatHelper.addToDB(track);
        // Tiers are refiltered with the cached payConfig, because each pay type has its own tier
        // list.
        refreshRechargeItems(payConfig);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == payTypeListView) {
            if (position >= payTypeAdapter.getCount()) return;
            ListItem<PayItem, BatchBuyData> item = payTypeAdapter.getItem(position);
            PayItem payType = item.getData();
            PayType pType = payType.getType();
            // Card pay types need READ_PHONE_STATE. The item is parked and a dialog asks for the
            // permission; OK triggers checkHasPermissions, and nothing is selected until
            // retryPendingPay runs.
            if ((pType == PayType.credit_pay || pType == PayType.union_pay) && !hasPermissions(Manifest.permission.READ_PHONE_STATE)) {
                pendingPayItem = payType;
                showChoiceDialog(this, "授权提醒", "银联支付需要手机状态权限,如果有弹窗请点击[允许]或者在手机设置中给予授权！", null, new ChoiceClickListener.ChoiceDialogListener() {
                    @Override
                    public void onOK(Bundle extras) {
                        R2aActivity.this.checkHasPermissions(Manifest.permission.READ_PHONE_STATE);
                    }

                    @Override
                    public void onCancel(Bundle extras) {

                    }
                }, "取消", "去授权");
                return;
            }
            selectPayType(payType);
            return;
        }
    }

    @Override
    public void onRechargeItemClick(View v, int index) {
        if(rechargeAdapter==null)return;;
        // Out-of-range and negative indexes are rejected before getListItem is read.
        if (index >= rechargeAdapter.getItemCount()) return;
        if (index < 0) return;
        ListItem<PayConfig2, BatchBuyData> payConfigListItem = rechargeAdapter.getListItem(index);
        PayConfig2 payConfig2 = payConfigListItem.getData();
        StatRecord statRecord = buildRechargeEvent(StatAction.click, payConfig2, "支付档位_item");
        AdStatHelper.addToDB(statRecord);

        // Subclass-specific recharge events carry the tier's money. They are logged before the
        // money check below, so even non-payable tiers are counted.
        if(this instanceof SignleBuyActivity){
            statRecord = ((SignleBuyActivity)this).buildSingleBuyEvent(StatAction.recharge,null, "金币充值").addParamForAction("money", payConfig2.getMoney());
            AdStatHelper.addToDB(statRecord);
            StatUtil.onEvent("Read_Single_Recharge", payConfig2.getMoney()+"");
        }else if(this instanceof SignlePurchaseActivity){
            statRecord = ((SignlePurchaseActivity)this).buildPurchaseEvent(StatAction.recharge,null, "金币充值").addParamForAction("money", payConfig2.getMoney());
            AdStatHelper.addToDB(statRecord);
            StatUtil.onEvent("Read_Single_Recharge", payConfig2.getMoney()+"");
        }else if(this instanceof R2bActivity){
            statRecord = ((R2bActivity)this).buildBatchEvent(StatAction.recharge,null, "金币充值").addParamForAction("money", payConfig2.getMoney());
            if(extras.size()>0){
                String clz = extras.getString(clsNameKey);
                String bNum = extras.getString(buyTypeKey);
            }
            AdStatHelper.addToDB(statRecord);
            StatUtil.onEvent("Read_Batch_Recharge", payConfig2.getMoney() + "");
        }

        // Tiers with no positive money are logged but never paid.
        if (payConfig2.getMoney() <= 0) return;

        List<ListItem> list = rechargeAdapter.getListItems();
        BatchBuyData dt = null;
        // Selection is matched by money, so two tiers with equal money would both show as
        // selected.
        for (ListItem<PayConfig2, BatchBuyData> item : list) {
            dt = item.getState();
            dt.setSelected(item.getData().getMoney() == payConfig2.getMoney());
        }
        rechargeAdapter.notifyDataSetChanged();
        startPay(payConfig2);
    }

    @Override
    protected AlertDialog showProgressDialog(String s) {
        AlertDialog dialog = super.showProgressDialog(s);
        if (dialog != null) {
            dialog.setOnDismissListener(new DialogDismissListener(1024, this, null));
        }
        return dialog;
    }

    @Override
    protected AlertDialog showProgressDialog(String s, boolean cancelable) {
        AlertDialog dialog = super.showProgressDialog(s, cancelable);
        if (dialog != null) {
            dialog.setOnDismissListener(new DialogDismissListener(1024, this, null));
        }
        return dialog;
    }

    /**
     * The parameter shadows the field: payConfig is the tapped tier, while this.payConfig is the
     * loaded configuration. A missing user id stops with a login toast before any route is chosen.
     */
    private void startPay(PayConfig2 payConfig) {
        if (payConfig == null) return;
        if (payConfig.getMoney() <= 0) return;

        String userID = SupperApplication.getCurrentUserId();
        if (TextUtils.isEmpty(userID)) {
            ToastUtil.show(this, "请先登录");
            return;
        }
        // The configuration's wap flag for the current pay type overrides every native route
        // below.
        if (this.payConfig != null && this.payConfig.useWap(payType)) {
            payByH5(payConfig, this.payType);
        } else if (payType == PayType.alipay) {
            payByAlipay(payConfig, userID);
        } else if (this.payType == PayType.wxpay) {
            // When R1Activity.isWxPayEnabled() is false, the H5 page is used instead, but only if
            // WeChat is installed.
            if (R1Activity.isWxPayEnabled()) {
                payByWeixin(payConfig);
            } else {
                if (isWeixinInstalled()) {
                    payByH5(payConfig, this.payType);
                }else{
                    ToastUtil.show(this, "微信未安装~");
                }
            }
        } else if (this.payType == PayType.hw_pay) {
            // When the hw proxy is not ready, this tap only initializes it; the payment itself is
            // started by startHwPay on a later tap.
            if (hwPayReady) {
                startHwPay(payConfig);
            } else {
                initHwPay(payConfig);
            }
        }else if (this.payType == PayType.gg_pay) {
            if (isGgPayEnabled()) {
                ggPayExecutor.startPay(payConfig);
            } else {
                ToastUtil.show(this, "谷歌服务连接失败,请退出重试");
            }
        }
    }

    /**
     * Returns true for the first caller while the guard is 0, then blocks all callers for 4000 ms.
     * Example: calls at 0 s and 1 s return true and false; a call after the reset at 4 s returns
     * true again.
     */
    protected final boolean isClickAllowed(String innerClassName) {
        boolean isForbidden = false;
        synchronized (clickLock) {
            isForbidden = clickGuard.get() == 0;
            if (isForbidden) {
                removeBookListeners(innerClassName);
            }
            return isForbidden;
        }
    }

    private void removeBookListeners(String innerClassName) {
        // Each allowed call schedules its own reset on the shared task handler. The reset sets 0
        // outright rather than decrementing.
        clickGuard.incrementAndGet();
        TaskHandlerProvider.getTaskHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clickGuard.set(0);
            }
        }, 4000);
    }

    /**
     * Set while an H5 order task runs and cleared in that task's onFinally, so repeated taps
     * cannot create a second order.
     */
    private boolean h5Paying = false;

    /**
     * 购买类型：1 单章、2 批量、3 整本
     */
    private int buyType;

    /**
     * Label sent with recharge reports. Example: buyType 2 with buyMode 40 gives "批量购买", and
     * buyMode 25 gives "自定义购买". Any type other than 1 to 3, such as the 4 tested in
     * refreshRechargeItems, gives "其它".
     */
    private String getBuyTypeName() {
        if (this.buyType == 1) {
            return "单章购买";
        } else if (this.buyType == 2) {
            // 批量购买的档位: 10/40/100
            if (this.buyMode == 10 || this.buyMode == 40 || this.buyMode == 100) {
                return "批量购买";
            } else {
                return "自定义购买";
            }
        } else if (this.buyType == 3) {
            return "整本购买";
        }
        return "其它";
    }

    /**
     * The tier id, money, coin and discount are passed together with the user id. A progress
     * dialog covers the whole task.
     */
    private void payByAlipay(PayConfig2 payConfig, String userID) {
        new AlipayTask(this, payConfig.getId(), payConfig.getMoney(), payConfig.getCoin(), userID, payConfig.getDiscount()) {

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                R2aActivity.this.showProgressDialog("");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                R2aActivity.this.closeProgressDialog();
                // Whenever the result status is not "9000", a simple event is sent to any target
                // at this activity's location.
                if(!"9000".equals(getResultStatus())){
                    MainActivity.sendSimpleEvent(BaseApplication.getDefaultMessageSender(), R2aActivity.this.getLocation(), EventTarget.any);
                }
            }

            @Override
            protected void onSuccess(Object ret) throws Exception {
                handlePayResult((String) ret);
            }

            // Receives the status string: "9000" is success, "8000" means the result is still
            // being confirmed, and anything else is shown as a failure.
            protected void handlePayResult(String ret) throws Exception {
                if ("9000".equals(ret)) {
                    ToastUtil.show(R2aActivity.this, "支付成功");
                    // Money and coin come from the task itself, and the buy-type label from
                    // getBuyTypeName at the time of success.
                    R1Activity.reportRechargeSuccess(getPayMoney(), getPayCoin(), PayType.alipay, R2aActivity.this.className, R2aActivity.this.getBuyTypeName());
                    MainActivity.sendOrderEvent(BaseApplication.getDefaultMessageSender(), R2aActivity.this.getLocation(), EventTarget.any, getOrderId());
                    // After a successful Alipay payment, temporary users without a phone number
                    // are asked to bind one.
                    R2aActivity.this.checkBindMobile();
                } else if ("8000".equals(ret)) {
                    ToastUtil.show(R2aActivity.this, "支付结果确认中");
                } else {
                    ToastUtil.show(R2aActivity.this, "支付失败");
                }
            }

        }.setMBook(getBook()).execute();
    }

    private void payByWeixin(PayConfig2 payConfig) {
        // This method only brackets the task with a progress dialog; no result handling is done
        // here.
        new WXPayTask(R2aActivity.this, payConfig.getId(), payConfig.getMoney(), payConfig.getCoin(), className, getBuyTypeName()) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                R2aActivity.this.showProgressDialog("订单处理中...");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                R2aActivity.this.closeProgressDialog();
            }
        }.setMBook(getBook()).execute();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (hwPayReady) {
            forwardActivityResult(requestCode, resultCode, data);
        }else if (isGgPayEnabled()) {
            ggPayExecutor.onActivityResult(requestCode, resultCode, data);
        }else if(requestCode==8369){// 返回后若权限已授予则继续
            retryPendingPay();
        }
    }

    @Override
    protected void onDestroy() {
        if (rechargeAdapter != null) {
            rechargeAdapter.destroy();
        }
        if (payTypeAdapter != null) {
            payTypeAdapter.destory();
        }
        if (hwPayReady) {
            destroyHwPay();
        }
        if (isGgPayEnabled()) {
            ggPayExecutor.destroy();
        }
        super.onDestroy();
    }

    /**
     * Does nothing for missing or non-temporary users, and only opens the bind screen when the
     * phone number is empty.
     */
    private void checkBindMobile() {
        User user = UserManager.getUser();
        if (user == null) return;
        if (!user.isTempUser()) return;
        if (StringUtil.isEmpty(user.getTel())) {
            startActivity(BindMobileActivity.createIntent(this));
        }
    }


    /**
     * Entries are numbered from 1 and joined with newlines, with no newline after the last entry.
     * Example: "1. …\n2. …\n3. …".
     */
    private static String buildRechargeHelpText() {
        final List<String> helps = new ArrayList<>();
        helps.add("兑换规则：1元=100金币,赠送的代金券与金币等值,有效期为90天,付费时优先扣除。");
        helps.add("安卓的金币和代金券不能在其他平台使用。");
        helps.add("如有疑问请致电客服000-00000000(周末除外)。");

        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < helps.size(); i++) {
            sb.append((i + 1) + "");
            sb.append(". ");
            sb.append(helps.get(i));
            if (i < helps.size() - 1) {
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * 加载用户支付类型(支付宝、微信)
     */
    private void loadPayTypes() {
        // When a cached configuration already has tiers, it is reused with no network call.
        if (payConfig != null
            && payConfig.getConfigs() != null
            && payConfig.getConfigs()
                .size() > 0) {
            fillPayTypes(payConfig, payTypeAdapter);
            return;
        }
        final LoadPayTypeTask task = new LoadPayTypeTask(this) {

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                R2aActivity.this.closeProgressDialog();
                onStop2();
            }

            @Override
            protected void onSuccess(Object t) throws Exception {
                handlePayConfig((PayConfig) t);
            }

            protected void handlePayConfig(PayConfig t) throws Exception {
                // The base task's onSuccess runs first. The result is then cached in payConfig,
                // where startPay's wap check and later refreshes read it.
                super.onSuccess(t);
                R2aActivity.this.payConfig = t;
                fillPayTypes(t, payTypeAdapter);
            }
        };
        task.execute();
    }

    /**
     * 根据支付配置填充支付方式列表，QQ钱包只在应用类型为 0 时显示
     *
     * @param payConfig 支付配置
     * @param payTypeAdapter 支付方式列表的适配器
     */
    private void fillPayTypes(PayConfig payConfig, R1PayTypeAdapter
        payTypeAdapter) {
        if (payConfig == null) return;
        payTypeAdapter.clearItems();
        List<Integer> platforms = payConfig.getPlatforms();
        for (Integer plat : platforms) {
            PayItem item = PayConfig2.getPayType(PayType.fromCode(plat));
            if(item != null) {
            	if (item.getType() == PayType.qq_pay) {
            		int versionType = DeviceInfo.getAppType();
            		if(versionType != 0) continue;
            	}
            	payTypeAdapter.addItem(item, new BatchBuyData(this.payType == item.getType()));
            }
        }
        payTypeAdapter.notifyDataSetChanged();
    }

    /**
     * Measured height of the root layout. 0 means not yet measured, which makes
     * loadPayTypeAndRefresh measure before animating; hideRechargeLayout resets it so every reopen
     * measures again.
     */
    private int totalViewHeight = 0;

    /**
     * Attached to the collapse animation. Only the end of the animation matters: the panel becomes
     * GONE and the subclass is told through onRechargeLayoutHidden.
     */
    Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
        }
        @Override
        public void onAnimationEnd(Animator animator) {
            singleBuyChildLayout.setVisibility(View.GONE);
            onRechargeLayoutHidden();
        }
        @Override
        public void onAnimationCancel(Animator animator) {
        }
        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    };

    protected DownloadListener2 getTopBar() {
        return null;
    }

    /**
     * After 300 ms the root scroll view returns to the top and the navigation bar is hidden again.
     * An exception from hideNavigation is printed rather than thrown.
     */
    private void onStop2() {
        rootScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                rootScrollView.scrollTo(0, 0);
                try {
                    hideNavigation();
                } catch (Exception w) {
                    w.printStackTrace();
                }
            }
        }, 300);
    }

    /**
     * Tiers are laid out two per row, so rows = ceil(count / 2). Height is 87 dp per row plus a 15
     * dp gap between rows. Example: 5 tiers give 3 rows and 3 × 87 + 2 × 15 = 291 dp, converted to
     * pixels.
     */
    private void adjustRechargeListHeight() {
        try {
            int h = DensityUtil.dip2px(R2aActivity.this, 87);
            int l = DensityUtil.dip2px(R2aActivity.this, 15);
            int row = 0;
            if (rechargeAdapter.getItemCount() % 2 == 0) {
                row = rechargeAdapter.getItemCount() / 2;
            } else {
                row = rechargeAdapter.getItemCount() / 2 + 1;
            }
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rechargeList.getLayoutParams();
            lp.height = h * row + (row - 1) * l;
            rechargeList.setLayoutParams(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posted so the root's height is read after the new list height has been laid out. Only
        // then are the views made visible and the panel animated open.
        rechargeList.post(new Runnable() {
            @Override
            public void run() {
                totalViewHeight = rootLayout.getHeight();
                com.core.sdk.core.Logger.e("R2aA", "totalViewHeight=" + totalViewHeight);
                singleBuyView.setVisibility(View.VISIBLE);
                singleBuyChildLayout.setVisibility(View.VISIBLE);
                showRechargeLayout();
            }
        });
    }

    /**
     * MODE 2 only refreshes data. MODE 1 shows the panel without animation once its height is
     * known. MODE 0 and MODE 5 follow the full opening path.
     */
    private void loadPayTypeAndRefresh(int MODE) {
        LoadPayTypeTask task = new LoadPayTypeTask(this) {

            @Override
            protected boolean isOpened() {
                return false;
            }

            @Override
            protected Object run() throws Exception {
                // Goes through the timed loadPayType override below rather than straight to the
                // base loader.
                return loadPayType();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // onFinally runs after failures as well, so the balance text and the panel
                // visibility are updated even when loading fails.
                super.onFinally();
                refreshBalanceText();
                R2aActivity.this.closeProgressDialog();
                if (MODE == 2) {
                    return;
                }

                // Making the views INVISIBLE gives them layout space without showing them, so
                // adjustRechargeListHeight can measure the real height before animating.
                if (totalViewHeight <= 0) {
                    if (singleBuyView.getVisibility() == View.GONE) {
                        singleBuyView.setVisibility(View.INVISIBLE);
                    }
                    singleBuyChildLayout.setVisibility(View.INVISIBLE);
                    adjustRechargeListHeight();
                } else {
                    singleBuyView.setVisibility(View.VISIBLE);
                    singleBuyChildLayout.setVisibility(View.VISIBLE);
                    if (MODE == 1) {
                        return;
                    }
                    showRechargeLayout();
                }
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                R2aActivity.this.showProgressDialog("");
            }

            @Override
            protected void onSuccess(Object ret) throws Exception {
                handlePayConfig((PayConfig) ret);
            }

            // Pads short loads so the spinner does not flash. Under 1000 ms, the thread sleeps
            // 1000 − max(diff, 500) ms. Example: a 200 ms load sleeps 500 ms, an 800 ms load
            // sleeps 200 ms, and a load of 1000 ms or more does not sleep.
            @Override
            protected PayConfig loadPayType() throws Exception {
                long begin = System.currentTimeMillis();
                PayConfig ret = super.loadPayType();
                long end = System.currentTimeMillis();
                long diff = end - begin;
                if (diff < 1000) {
                    // Thread.sleep blocks whichever thread runs loadPayType.
                    Thread.sleep(1000 - Math.max(diff, 500));
                }
                return ret;
            }

            protected void handlePayConfig(PayConfig ret) throws Exception {
                super.onSuccess(ret);
                // The configuration is cached before onPayTypesLoaded, because
                // refreshRechargeItems and startPay read the field.
                R2aActivity.this.payConfig = ret;
                onPayTypesLoaded(ret);
            }
        };

        task.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // While the panel is open, a refresh-only reload updates tiers and balance without
        // replaying the animation.
        if (singleBuyChildLayout != null && singleBuyChildLayout.getVisibility() == View.VISIBLE) {
            loadPayTypeAndRefresh(2);
        }

        final User user = UserManager.getUser();
        // The user info is resynced on every resume when a user id exists. loadUserInfo drops
        // calls made while a sync is running.
        if (user != null && StringUtil.isNotEmpty(user.getUserID())) {
            loadUserInfo(user.getUserID());
        }
    }

    volatile String fromPage = null;
    /**
     * 批量购买的档位
     */
    volatile int buyMode = 0;

    volatile PayListener payListener = null;

    R1PayTypeAdapter payTypeAdapter = null;

    /**
     * 支付配置
     */
    volatile PayConfig payConfig = null;

    /**
     * 选中的支付类型
     */
    private volatile PayType payType = null;

    /**
     * Becomes true only after every reflective step in initHwPay succeeds. It then routes activity
     * results and onDestroy to the proxy.
     */
    private boolean hwPayReady = false;

    /**
     * 支付配置加载完成后刷新奖励、统计和充值档位
     */
    private void onPayTypesLoaded(PayConfig payConfig) {
        // A null configuration leaves the panel as it was: no stats and no tier refresh.
        if (payConfig == null) {
            return;
        }
        if (StatUtil.isHwChannel()) {
            payType = PayType.hw_pay;
        }
        showRechargeReward(payConfig.getRewardDetail());
        DiscountInfo discountInfo = payConfig.getDiscount();
        Map<String, Object> pageParams = getPageHistoryMap();
        putPageHistoryMap(pageParams, PageTitles.getPage(this.getClass().getName()));
        // The page view is logged with the page history. When a valid discount exists, its value
        // divided by ten is added with a "折" suffix.
        StatRecord buildRechargeEvent = buildRechargeEvent(StatAction.view, null, PageKey.page_self.name()).addParamForPage(pageParams);
        if (discountInfo != null && discountInfo.isValid()) {
            buildRechargeEvent.addParamForAction("discount", (discountInfo.getDiscount() / 10) + "折");
        }
        AdStatHelper.addToDB(buildRechargeEvent);
        // Paired through statToken with PageStat.onPause in hideRechargeLayout.
        PageStat.onResume(statToken);

        refreshRechargeItems(payConfig);
    	if (rechargeAdapter != null) {
            try {
                // One view event is logged for each tier actually shown, after filtering. Any
                // exception is printed and stops the remaining events.
                int total = rechargeAdapter.getItemCount();
                for (int i = 0; i < total; i++) {
                    StatRecord buildRechargeEvent2 = buildRechargeEvent(StatAction.view, rechargeAdapter.getListItem(i).getData(), "支付档位_item");
                    AdStatHelper.addToDB(buildRechargeEvent2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示充值面板
     */
    protected void showRechargeLayout() {
        // Expects totalViewHeight to have been measured by adjustRechargeListHeight, because the
        // root expands to that height.
        try {
            payTypeLayout.setVisibility(View.GONE);
            rechargeListLayout.setVisibility(View.VISIBLE);
            AnimationUtil.slideIn(singleBuyChildLayout, null);
            AnimationUtil.expand(rootLayout, totalViewHeight, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取应支付的金币数
     *
     * @param chapterIDS 选中的章节列表
     * @param freeCount  价格
     * @param book       书籍信息
     * @return 应支付的金币数
     */
    public static int getPayNum(List<ChapterInfo> chapterIDS, int freeCount, Book book) {
        PurchaseInfo purchaseInfo = getPurchaseInfo(chapterIDS, freeCount, book);
        // The value comes straight from getPurchaseInfo's payNum.
        return purchaseInfo.getPayNum();
    }

    /**
     * 按书籍评分计算价格获取购买信息
     */
    public static PurchaseInfo getPurchaseInfoByScore(Book book) {
        // The score is scaled by 100 and truncated. Example: a score of 1.5 gives 150. The chapter
        // list is empty, so the buy count is 0.
        int freeCount = (int) (book.getBookScore() * 100);
        List<ChapterInfo> selectedChapters = new ArrayList<>();
        return getPurchaseInfo(selectedChapters, freeCount, book);
    }

    /**
     * 获取单章购买信息
     */
    public static PurchaseInfo getPurchaseInfoForChapter(ChapterInfo chapterInfo, int
        freeCount, Book book) {
        // A null chapter, or a chapter that costs 0 coins, returns a default PurchaseInfo without
        // a count.
        if (chapterInfo == null || chapterInfo.getCoin() == 0) {
            return new PurchaseInfo();
        }
        List<ChapterInfo> selectedChapters = new ArrayList<>();
        selectedChapters.add(chapterInfo);
        return getPurchaseInfo(selectedChapters, freeCount, book);
    }

    /**
     * 获取购买信息，只填充购买章节数，应付数量与折扣为 0
     *
     * @param selectedChapters 选中章节，为 null 时章节数为 0
     * @param freeCount        价格
     * @param book             书籍信息
     * @return 购买信息
     */
    public static PurchaseInfo getPurchaseInfo(List<ChapterInfo> selectedChapters, int
        freeCount, Book book) {
        PurchaseInfo purchaseInfo = new PurchaseInfo();
        // The buy count is the list size, or 0 for a null list.
        purchaseInfo.setBuyCount(selectedChapters != null ? selectedChapters.size() : 0);
        purchaseInfo.setPayNum(0);
        purchaseInfo.setDiscount(0.0F);
        return purchaseInfo;
    }

    /**
     * 刷新顶部余额提示
     */
    public void refreshBalanceHint() {
        // The resetSummary hook runs before the text is rebuilt. Coins are truncated to int.
        resetSummary();
        User cUser = UserManager.getUser();
        int coin = 0;
        int coupon = 0;
        if (cUser != null) {
            coin = (int) cUser.getAndroidGoldNum();
            coupon = cUser.getCoupon();
        }
        top1Tv.setText(String.format(Locale.getDefault(), "你当前有%d金币 + %d代金券，充值后自动购买", coin, coupon));
    }

    protected void resetSummary() {
    }

    /**
     * 更新已选章节数、价格和余额显示
     */
    public void updateRechargeSummary(List<ChapterInfo> chaps, int totalPayCoin, Book book) {
        resetSummary();
        // chaps must not be null, because size() is called on it directly.
        int buyCount = chaps.size();
        PurchaseInfo pi = getPurchaseInfo(chaps, totalPayCoin, book);
        User user = UserManager.getUser();
        if (user != null) {
            user.getAndroidGoldNum();
            user.getCoupon();
        }
        int payNum = pi.getPayNum();
        buyCountTv.setText(String.format(Locale.getDefault(), "已选：%d章", buyCount));
        VipInfo vi = UserManager.getVipInfo();
        boolean shouldShowVip = false;
        // The price drops to 0 when the book is VIP and the user has VIP free time, or when the
        // book's score is exactly 0.0.
        if (book != null && book.isVip() && vi != null && vi.getVipFreeTime() > 0) {
            shouldShowVip = true;
        }
        if (book != null) {
            if (book.getBookScore() == 0.0F) {
                shouldShowVip = true;
            }
        }
        if (shouldShowVip) {
            payNum = 0;
        }

        // When the price is unchanged, the struck-through original is hidden. Example:
        // totalPayCoin 100 with a VIP price of 0 shows a struck-through "100" and "0金币".
        if (totalPayCoin == payNum) {
            buyPriceLayout.setVisibility(View.GONE);
        } else {
            buyPriceLayout.setVisibility(View.VISIBLE);
            Paint paint = buyPriceTv.getPaint();
            // The strike flag is ORed into the existing flags, unlike the underline in onCreate,
            // which replaces them.
            paint.setFlags(paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
            buyPriceTv.setText(totalPayCoin + "");
            buyPriceTv.setTextColor(getResources().getColor(R.color.col_919191));
        }


        shouldShowVip = false;
        // The second VIP flag only controls styling. It is set when the user has VIP free time and
        // the shown price differs from the original.
        if (vi != null) {
            if (vi.getVipFreeTime() > 0) {
                if(payNum!=totalPayCoin)
                    shouldShowVip=true;
            }
        }
        buyPriceNewTv.setText(String.format(Locale.getDefault(), "%d金币", payNum));
        TextView textView=buyPriceNewTv;
        BuyView.setStyleText(shouldShowVip,textView,book);
        refreshBalanceText();
    }

    /**
     * 刷新余额显示
     */
    protected void refreshBalanceText() {
        try {
            User cUser = UserManager.getUser();
            int coin = 0;
            int coupon = 0;
            if (cUser != null) {
                coin = (int) cUser.getAndroidGoldNum();
                coupon = cUser.getCoupon();
            }
            // Both balance lines are set from the same snapshot. Any exception is printed and the
            // text is left as it was.
            freeGoldNumTv.setText(String.format(Locale.getDefault(), "余额：%d 金币 + %d 代金券", coin, coupon));
            top1Tv.setText(String.format(Locale.getDefault(), "你当前有%d金币 + %d代金券，充值后自动购买", coin, coupon));
        } catch (Exception w) {
            w.printStackTrace();
        }
    }

    public void updateBookInfo(String bookName, int reward, String coinName) {
        // The book name is wrapped in 《》 and the reward line is written only for non-empty inputs.
        // The balance here shows coins without coupons.
        if (StringUtil.isNotEmpty(bookName)) {
            String bn = String.format("《%s》", bookName);
            bookNameTv.setText(bn);
        }
        if (StringUtil.isNotEmpty(coinName)) {
            String rewardStr = String.format("打赏：%d 金币（%s）", reward, coinName);
            rewardDescTv.setText(rewardStr);
        }
        User cUser = UserManager.getUser();
        int coin = 0;
        if (cUser != null) {
            coin = (int) cUser.getAndroidGoldNum();
        }
        String bl = String.format("余额：%d 金币", coin);
        balanceTv.setText(bl);
    }

    private WebView webView;

    /**
     * h5支付
     *
     * @param payConfig
     */
    private  void payByH5(final PayConfig2 payConfig, PayType t) {
        // A second tap while an order is being created is ignored. The WebView is created before
        // the flag is set.
        if (h5Paying) {
            return;
        }
        ensureWebView();
        h5Paying = true;

        CreateRechargeOrderTask task = new CreateRechargeOrderTask(this, payConfig.getMoney(), t) {
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                R2aActivity.this.h5Paying = false;
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                R2aActivity.this.showProgressDialog("");
            }

            @Override
            protected void onException(Exception ex) throws RuntimeException {
                super.onException(ex);
                // The progress dialog is closed here on failure. On success it is closed by the
                // weixin branch or by onReceivedError.
                R2aActivity.this.closeProgressDialog();
            }

            @Override
            protected void onSuccess(Object t) throws Exception {
                loadPayPage((String) t);
            }

            protected void loadPayPage(String s) throws Exception {
                super.onSuccess(s);
                // An empty order response leaves the WebView untouched.
                if (StringUtil.isEmpty(s)) return;
                WebSettings settings = webView.getSettings();
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                settings.setAllowFileAccess(true);
                settings.setJavaScriptEnabled(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                // The response is an HTML document, loaded as data with no base URL.
                webView.loadDataWithBaseURL(null, s, "text/html", "utf-8", null);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                        // The Alipay SDK interceptor is tried first; it returns true when it takes
                        // the URL. Its callback reloads the return URL through runOnUiThread,
                        // because the WebView must be used on the UI thread.
                        if (new PayTask(R2aActivity.this).payInterceptorWithUrl(url, true, new H5PayCallback() {
                            @Override
                            public void onPayResult(final H5PayResultModel result) {
                                if (result != null && StringUtil.isNotEmpty(result.getReturnUrl())) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            webView.loadUrl(result.getReturnUrl());
                                        }
                                    });
                                }
                            }
                        })) {
                            return true;
                        }
                        // Next, WebViewActivity.handleAlipayUrl gets a chance to take the URL.
                        if (WebViewActivity.handleAlipayUrl(view, url)) {
                            return true;
                        }

                        // URLs starting with "weixin" are handed to the system as an intent and
                        // not loaded in the WebView.
                        if (url.startsWith("weixin")) {
                            Intent intent = new Intent();
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                            closeProgressDialog();
                            return true;
                        }
                        // Any other URL gets the default WebViewClient behaviour.
                        return super.shouldOverrideUrlLoading(view, url);
                    }

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        super.onReceivedError(view, request, error);
                        closeProgressDialog();
                    }

                });
            }


        };
        task.setMBook(getBook());
        task.execute();
    }

    private void ensureWebView() {
        // Created once per activity. Its full-width, zero-height layout keeps it out of sight
        // while it loads pay pages.
        if (webView != null)
            return;
        webView = new WebView(this);
        // Casting the root to LinearLayout requires act_r2a_root_layout to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        webView.setLayoutParams(layoutParams);
        ((LinearLayout) findViewById(R.id.act_r2a_root_layout)).addView(webView);
    }


    private boolean isWeixinInstalled() {
        UMShareAPI shareAPI = UMShareAPI.get(this);
        // Asks UMShareAPI whether the WEIXIN client is installed.
        boolean isInstall = shareAPI.isInstall(this, SHARE_MEDIA.WEIXIN);
        return isInstall;
    }

    /**
     * Loaded by class name through reflection and null until initHwPay runs. Every hw helper
     * checks both fields before invoking anything.
     */
    private Class payProxyClass;
    private Object payProxyInstance;

    /**
     * Calls initPaySdk, setTaskStatus and setFromUrl in that order. Any failure is swallowed and
     * hwPayReady stays false, so the next hw_pay tap repeats the initialization.
     */
    private void initHwPay(PayConfig2 payConfig) {
        try {
            payProxyClass = Class.forName("com.hw.pay.PayProxy");
            payProxyInstance = payProxyClass.newInstance();
            Class[] argTypes = new Class[2];
            argTypes[0] = Activity.class;
            argTypes[1] = paysdk.InitCallback.class;
            Method method = payProxyClass.getDeclaredMethod("initPaySdk", argTypes);
            method.setAccessible(true);
            method.invoke(payProxyInstance, R2aActivity.this, new paysdk.InitCallback() {

            });
            method = payProxyClass.getDeclaredMethod("setTaskStatus", paysdk.TaskStatusCallback.class);
            method.setAccessible(true);
            method.invoke(payProxyInstance, new paysdk.TaskStatusCallback() {

            });

            method = payProxyClass.getDeclaredMethod("setFromUrl", String.class);
            method.setAccessible(true);
            // The proxy receives this subclass's class name as its source.
            method.invoke(payProxyInstance, getClass().getName());

            hwPayReady = true;
        } catch (Exception e) {
        }
    }

    /**
     * Invokes startPay(PayConfig2) on the proxy with the tapped tier. Reflection errors are
     * swallowed, so a failed start shows nothing.
     */
    private void startHwPay(PayConfig2 payConfig) {
        if (payProxyClass != null && payProxyInstance != null) {
            try {
                Class[] argTypes = new Class[1];
                argTypes[0] = PayConfig2.class;
                Method method = payProxyClass.getDeclaredMethod("startPay", argTypes);
                method.setAccessible(true);
                method.invoke(payProxyInstance, payConfig);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Forwards the result to the proxy's onActiveResult with the same three arguments.
     */
    private void forwardActivityResult(int requestCode, int resultCode, Intent data) {
        if (payProxyClass != null && payProxyInstance != null) {
            try {
                Class[] argTypes = new Class[3];
                argTypes[0] = int.class;
                argTypes[1] = int.class;
                argTypes[2] = Intent.class;
                Method method = payProxyClass.getDeclaredMethod("onActiveResult", argTypes);
                method.setAccessible(true);
                method.invoke(payProxyInstance, requestCode, resultCode, data);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Lets the proxy release its resources when the activity is destroyed.
     */
    private void destroyHwPay() {
        if (payProxyClass != null && payProxyInstance != null) {
            try {
                Method method = payProxyClass.getDeclaredMethod("destroy");
                method.setAccessible(true);
                method.invoke(payProxyInstance);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 充值帮助对话框
     */
    private AlertDialog helpDialog;

    private void showRechargeHelpDialog() {
        // A new dialog replaces the field on each call. It is cast to DialogFactory so the back
        // key can be routed to dismissHelpDialog.
        helpDialog = DialogFactory.create(this);
        View root = LayoutInflater.from(this).inflate(R.layout.layout_rec_help, null);
        TextView dTv = (TextView) root.findViewById(R.id.layout_rec_help_desc);
        dTv.setText(buildRechargeHelpText());
        ((DialogFactory) helpDialog).setOnKeyDownBackListener(new DialogFactory.OnBackListener() {
            @Override
            public boolean onBack() {
                dismissHelpDialog();
                return true;
            }
        });
        helpDialog.setView(getLayoutInflater().inflate(R.layout.layout_app_update, null));
        helpDialog.show();
        Window window = helpDialog.getWindow();
        // The content view is set after show(), replacing the layout passed to setView, because an
        // AlertDialog installs its own content while it is being shown.
        window.setContentView(root);
    }

    private void dismissHelpDialog() {
        if (helpDialog != null) {
            helpDialog.dismiss();
        }
    }

    public static void doNothing() {
    }

    /**
     * Default hook returning 0. It is called when the panel is closed with source "1".
     */
    protected int getPromoCount(String from) {
        return 0;
    }

    /**
     * 充值面板关闭动画结束后调用
     */
    protected abstract void onRechargeLayoutHidden();

    /**
     * Default is no book. The value is passed to the pay tasks and to BuyView styling.
     */
    protected Book getBook() {
        return null;
    }

    /**
     * Captured at construction from the runtime class, so it holds the subclass's name for
     * recharge reports.
     */
    private final String className = getClass().getName();

    private final Bundle extras = new Bundle();
    public final String clsNameKey = "CLS_NAME";
    public final String buyTypeKey = "BUY_TYPE";

    /**
     * These values match the literal modes passed to loadPayTypeAndRefresh: 2 from onResume and 1
     * after the discount dialog.
     */
    private final int modeRefreshOnly = 2;
    private final int modeNoShowAnim = 1;

    /**
     * Identity token that ties PageStat.onResume in onPayTypesLoaded to PageStat.onPause in
     * hideRechargeLayout.
     */
    Object statToken=new Object();

    /**
     * Every event is tagged with the recharge_dialog page and the parent page. A non-null obj,
     * such as a tier or a map, is serialized to JSON as the action parameters.
     */
    public final StatRecord buildRechargeEvent(StatAction act, Object obj , String target) {
        StatRecord rtn = StatRecord.getNewInstance();
        rtn.setPage(PageKey.recharge_dialog.name());
        rtn.setParentPage(getParentPage());
        rtn.addParamForPage(getCurPageParams());
        if (obj != null) {
            rtn.setActionParams(GsonUtil.getGson().toJson(obj));
        }
        rtn.setAction(act.name());
        rtn.setTarget(target);
        return rtn;
    }

    private boolean ggPayEnabled = false;

    /**
     * Both the flag and an injected executor are required before any gg_pay call is made.
     */
    private boolean isGgPayEnabled() {
        return ggPayEnabled && ggPayExecutor != null;
    }

    /**
     * At most one reward view is kept, at index 0. The exposure stat is added only when no reward
     * view was already there, so replacing one does not count it again.
     */
    private void showRechargeReward(RewardDetail reward) {
        if (reward != null) {
            RechargeRewardView rechargeRewardView = new RechargeRewardView(this);
            rechargeRewardView.setTjPageParams("充值弹窗", getParentPage());
            rechargeRewardView.setData(reward);
            rechargeRewardView.setTimeOutListener(new TextTimer.TimeOutListener() {

                @Override
                public void onTimeOut() {
                    // When the reward timer expires, the panel is reloaded with mode 5, which
                    // follows the opening path.
                    loadPayTypeAndRefresh(5);
                }
            });
            if (rewardContainer.getChildAt(0) instanceof RechargeRewardView) {
                rewardContainer.removeViewAt(0);
            } else {
                rechargeRewardView.addStatics();
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = DensityUtil.dip2px(rechargeRewardView.getContext(), 5);
            rewardContainer.addView(rechargeRewardView, 0, lp);
        } else {
            if (rewardContainer.getChildAt(0) instanceof RechargeRewardView) {
                rewardContainer.removeViewAt(0);
            }
        }
    }

    /**
     * Set while a user sync runs and cleared in onFinally, so overlapping calls return at once.
     */
    volatile boolean userLoading = false;

    protected final void loadUserInfo(final String currentUserID) {
        if (userLoading) {
            return;
        }
        userLoading = true;
        UserInfoSyncTask task = new UserInfoSyncTask(R2aActivity.this, currentUserID) {
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                R2aActivity.this.userLoading = false;
            }

            @Override
            protected void onSuccess(Object t) throws Exception {
                handleUser((User) t);
            }

            protected void handleUser(User user) throws Exception {
                // The base task's onSuccess runs before the hook, so the hook can read the
                // refreshed user.
                super.onSuccess(user);
                onUserInfoLoaded();
            }
        };
        task.execute();
    }

    /**
     * 用户信息加载后刷新余额显示
     */
    protected void onUserInfoLoaded() {
        // Subclasses that override this hook must call refreshBalanceText themselves to keep the
        // balance current.
        refreshBalanceText();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press of a key repeat closes an open panel; that press is consumed.
        // All other keys use the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (singleBuyChildLayout != null && singleBuyChildLayout.getVisibility() == View.VISIBLE) {
                closeRechargeLayout();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 关闭充值面板；本地没有优惠信息时先领取优惠
     *
     * @param args 第一个参数为关闭来源
     */
    public final void closeRechargeLayout(String... args) {
        // Only the first argument is read, as the close source. Without one the source is "".
        if (singleBuyChildLayout != null && singleBuyChildLayout.getVisibility() == View.VISIBLE) {
            try {
                String from = "";
                if (args != null) {
                    if (args.length > 0) {
                        from = args[0];
                    }
                }
                // With no local discount info, closing is handed to the discount fetch, which
                // hides the panel itself or shows the discount dialog.
                if (clearBook(from)) {
                    com.core.sdk.core.Logger.e("HW_PAY_TAG_DEBUG", "R2aActivity.closeRechargeLayoutAnim(),handOnKeyDown==true");
                    return;
                }
                if ("1".equals(from)) {
                    getPromoCount(from);
                }
                hideRechargeLayout();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean clearBook(String from) {
        DiscountInfo info = UserManager.getDiscountInfo();
        // Any stored DiscountInfo, valid or not, lets the panel close immediately.
        boolean hasDiscount = info != null;
        if (!hasDiscount) {
            cancelBook(from);
            return true;
        }
        return false;
    }

    private boolean discountLoading = false;

    /**
     * 领取充值优惠；优惠有效且未展示过时弹出优惠对话框，否则直接关闭充值面板
     */
    private void cancelBook(String from) {
        // Set until the fetch's onFinally, so repeated back presses start only one fetch.
        if (discountLoading) {
            return;
        }
        discountLoading = true;
        final TakeRechargeDiscountTask task = new TakeRechargeDiscountTask(this) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                R2aActivity.this.showProgressDialog("");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                R2aActivity.this.discountLoading = false;
                R2aActivity.this.closeProgressDialog();
            }

            @Override
            protected void onSuccess(Object t) throws Exception {
                handleDiscount((DiscountInfo) t);
            }

            protected void handleDiscount(DiscountInfo t) throws Exception {
                super.onSuccess(t);
                boolean isUserFreeClosed = UserManager.isDiscountDialogShown();
                // The dialog is shown only for a valid discount that has not been shown before. In
                // every other case the panel simply closes.
                if (t != null && t.isValid() && !isUserFreeClosed) {
                    showDiscountDialog(t, from);
                } else {
                    hideRechargeLayout();
                }
            }
        };
        task.execute();
    }

    private void showDiscountDialog(DiscountInfo info, String from) {

        // The expiry string is parsed with the pattern yyyy-MM-dd HH:mm:ss. The discount shown is
        // its value divided by ten.
        long millis = DateUtil2.getMillonsByDateStr(info.getExpire(), "yyyy-MM-dd HH:mm:ss");
        Dialog d = RechargeDialogUtil.createDiscountDialog(R2aActivity.this, (info.getDiscount() / 10), millis, "");
        Bundle target = new Bundle();
        target.putString("from", from);
        // Category 1023 and the close source are carried to onDismiss, which reloads the panel
        // instead of closing it.
        DialogDismissListener dismissListener = new DialogDismissListener(1023, R2aActivity.this, target);
        d.setOnDismissListener(dismissListener);
        d.show();
    }

    /**
     * 以动画关闭充值面板
     */
    protected final void hideRechargeLayout( ) {
        if (singleBuyChildLayout != null && singleBuyChildLayout.getVisibility() == View.VISIBLE) {
            try {
                PageStat.onPause(statToken, PageStat.get_act_sr(PageKey.recharge_dialog.name(), getCurPageParams()));
                // Reset before collapsing, so the root collapses toward 0 and the next opening
                // measures again.
                totalViewHeight = 0;

                AnimationUtil.slideOut(singleBuyChildLayout, null);

                AnimationUtil.collapse(rootLayout, totalViewHeight, animatorListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onDismiss(int dialogCategoryID, DialogInterface di, Bundle otherData) {
        // The base class handles categories first. Returning true marks the dismissal as handled.
        if (super.onDismiss(dialogCategoryID, di, otherData)) return true;
        if (dialogCategoryID == 1023) {
            try {
                String from = otherData.getString("from");
                // Marks the discount dialog as shown, so later closes skip it. Mode 1 then reloads
                // the tiers with the discount applied and keeps the panel open without sliding it
                // in again.
                UserManager.setDiscountDialogShown(true);
                if ("1".equals(from)) {
                    getPromoCount(from);
                }
                loadPayTypeAndRefresh(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else if (dialogCategoryID == 1024) {
            hideNavigation();
            return true;
        }
        return false;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_r2a;
    }
}
