/*
 * Runs the VIP membership purchase screen: a member header, a fixed privilege strip, rolling
 * notices, a banner carousel, a grade list and a pay-mode picker. onCreate first queries the
 * WeChat subscription state, and that query's onFinally loads the grade configuration, whose own
 * onFinally then loads the user's monthly discount, so prices are settled only after both steps
 * finish. Two pieces of shared state drive buying. selectedVipItem holds the chosen grade, and an
 * Integer tag on bottomBar holds the pay mode (101 to 107); onClick reads both to pick the Alipay,
 * one-time WeChat, WeChat auto-renewal or union pay task. Auto-renewal sets needSignCheck so that
 * the next onResume checks the signing result after a short delay.
 */
package com.pelverix.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.DeviceCallback;
import com.core.sdk.core.Event;
import com.core.sdk.core.EventTarget;
import com.core.sdk.core.Logger;
import com.core.sdk.core.UITask;
import com.core.sdk.ui.imageview.CircleImageView;
import com.pelverix.R;
import com.pelverix.adapter.OpenVipGradeAdapter;
import com.pelverix.adapter.OpenVipPrivilegeAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.BannerConfig;
import com.pelverix.model.BannerItem3;
import com.pelverix.model.BannerList;
import com.pelverix.model.BannerModel;
import com.pelverix.model.EntryPoint;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.LandAction;
import com.pelverix.model.LandInfo;
import com.pelverix.model.PrivilegeItem;
import com.pelverix.model.User;
import com.pelverix.model.VipProduct;
import com.pelverix.model.VipRechargeItem;
import com.pelverix.pay.PayType;
import com.pelverix.pay.UnionPayTask;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.holder.ItemHolder;
import com.pelverix.ah.NewRecyclerViewAdapter;
import com.pelverix.recycler.WrapRecyclerView;
import com.pelverix.task.AlipayRechargeTask;
import com.pelverix.task.BookDetailTask2;
import com.pelverix.task.GetOpenVipConfigNewTask;
import com.pelverix.task.GetUserVipDiscountTask;
import com.pelverix.task.IsSubscribeByWeiXinRechargeTask;
import com.pelverix.task.LoadUserTask;
import com.pelverix.task.LoadVipNoticeTask;
import com.pelverix.util.BannerImageLoader;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.LandTypeRouter;
import com.pelverix.util.StatUtil;
import com.pelverix.util.UserManager;
import com.pelverix.widget.RollingTextAdapter;
import com.pelverix.widget.VerticalRollingTextView;
import com.pelverix.wxapi.AutoRenewalByWeiXinTask;
import com.pelverix.wxapi.VIPOpenByWeiXinTask;
import com.pelverix.wxapi.WxAutoRenewalWebViewActivity;
import com.umeng.analytics.MobclickAgent;
import com.soltebex.pay.PayListener;
import com.soltebex.pay.PayUtil;
import com.soltebex.pay.SXPay;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.device.DeviceInfo;
import app.api.AppConfigLoader;
import exception.CoinNotEnoughException;
import app.ui.holder.GradeCheckState;
import kit.DateUtil2;
import kit.GsonUtil;
import kit.StringUtil;
import kit.ToastUtil;
import app.response.UrlConfig;
import roboguice.inject.InjectView;
import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;
import analytics.AdStatHelper;

/**
 * Acts as its own listener for plain view clicks, grade-list item clicks and banner clicks, so
 * each callback tells its source apart itself, for example by comparing the clicked view with the
 * injected fields.
 */
public class OpenVipActivity extends SupperActivity implements View.OnClickListener, WrapRecyclerView.ItemClickListener, OnBannerListener {

    @InjectView(R.id.act_open_vip_action_bar_left)
    View actionBarLeft;

    @InjectView(R.id.act_open_vip_user_icon)
    CircleImageView userIcon;

    @InjectView(R.id.act_open_vip_user_nick)
    AppCompatTextView userNick;

    @InjectView(R.id.act_open_vip_privilege_tip)
    AppCompatTextView privilegeTip;

    @InjectView(R.id.act_open_vip_user_privilege_downtime)
    AppCompatTextView privilegeDowntime;

    @InjectView(R.id.act_open_vip_head_layout)
    RelativeLayout headLayout;

    @InjectView(R.id.act_auto_xu_fei_desc)
    View autoXuFeiDesc;

    @InjectView(R.id.act_open_vip_check_auto_r_layout_arrow)
    AppCompatImageView checkAutoArrow;

    @InjectView(R.id.act_open_vip_check_auto_r_layout_icon)
    AppCompatImageView checkAutoIcon;

    @InjectView(R.id.act_open_vip_check_auto_r_layout_text)
    AppCompatTextView checkAutoText;

    @InjectView(R.id.act_open_vip_pay_mode_desc_tv)
    AppCompatTextView payModeDesc;

    @InjectView(R.id.bottom_bar_open_vip)
    View bottomBar;

    @InjectView(R.id.act_open_vip_privacy_policy)
    View privacyPolicy;

    @InjectView(R.id.act_open_vip_auto_policy)
    View autoPolicy;

    @InjectView(R.id.total_price)
    TextView totalPrice;

    @InjectView(R.id.total_price_desc)
    TextView totalPriceDesc;

    @InjectView(R.id.act_open_vip_notice_layout)
    LinearLayout noticeLayout;

    @InjectView(R.id.act_open_vip_notice_vrt)
    VerticalRollingTextView noticeVrt;

    @InjectView(R.id.act_open_vip_tq_hor_wrv)
    WrapRecyclerView tqHorWrv;

    @InjectView(R.id.act_open_vip_grade_wrv)
    WrapRecyclerView gradeWrv;

    @InjectView(R.id.act_open_vip_banner)
    Banner banner;

    /**
     * Banner models from the last successful banner load, read by page-change tracking and
     * OnBannerClick; both guard against null or empty before indexing.
     */
    List<BannerModel> banners;

    private OpenVipGradeAdapter gradeAdapter;

    private OpenVipPrivilegeAdapter privilegeAdapter;

    /**
     * Grades returned by the config task, or the default configs when that task fails; handed to
     * showGrades from its onFinally.
     */
    private List<VipProduct> gradeItems;

    /**
     * Grade currently chosen for purchase. showGrades resets it to the first grade, onItemClick
     * replaces it, and ensureDefaultItem fills in a fixed yearly grade while it is still null;
     * price text, pay-mode visibility and the buy button all read it.
     */
    private VipRechargeItem selectedVipItem;

    /**
     * Pay-mode chooser built on the first showPayDialog call and reused afterwards, so which
     * optional rows it shows is decided by payChannel at that first build.
     */
    private Dialog payDialog;

    /**
     * Used as a set of icon paths whose banner view was already recorded, so each banner's view is
     * stored once per activity instance even though the carousel keeps cycling.
     */
    private Map<String,Object> trackedIcons = new HashMap<>();

    /**
     * Percentage applied to 30-day grades when auto-renew is off; 100 means full price.
     * applyDiscount keeps only values from 1 to 100, so for example 80 turns 30.00 into 24.00.
     */
    private int monthDiscount = 100;

    /**
     * Holds the "checking signing status" dialog from onResume so that checkWxSignStatus can
     * dismiss it on success and on failure.
     */
    private Dialog waitDialog = null;

    /**
     * Raised after an auto-renewal signing request goes out; onResume clears it before scheduling
     * the check, so each request triggers a single status query.
     */
    private final AtomicBoolean needSignCheck = new AtomicBoolean(false);

    /**
     * Set while the grade config request is in flight, so loadGradeConfig never starts a second
     * one in parallel.
     */
    private boolean loadingConfig = false;

    /**
     * The source string is stored under vip_open_from; onCreate records it as the page source and
     * compares it with AUTO_PAY_FROM_WEB_VIEW to decide on an immediate auto-renewal.
     */
    public static Intent createIntent(Context context, String from) {
        Intent intent = new Intent(context, OpenVipActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("vip_open_from", from);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * The ACTION_BY_SINGLE_BUY action makes a successful Alipay payment or a VIP-success event
     * return RESULT_OK with a copy of these extras and close the screen.
     */
    public static Intent createSingleBuyIntent(Context context, String from) {
        Intent intent = new Intent(context, OpenVipActivity.class);
        intent.setAction("ACTION_BY_SINGLE_BUY");
        Bundle bundle = new Bundle();
        bundle.putBoolean("need_close", true);
        bundle.putString("vip_open_from", from);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Same single-buy launch, with the chapter ID added under start_chapter_id_index; because the
     * extras are copied back into the result, the caller gets the chapter ID back.
     */
    public static Intent createSingleBuyChapterIntent(Context context, int chapterID, String from) {
        Intent intent = new Intent(context, OpenVipActivity.class);
        intent.setAction("ACTION_BY_SINGLE_BUY");
        Bundle bundle = new Bundle();
        bundle.putBoolean("need_close", true);
        bundle.putString("vip_open_from", from);
        bundle.putInt("start_chapter_id_index", chapterID);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_open_vip;
    }

    /**
     * Paints the header for the expired or the active state and stores the expired flag as the tag
     * of the deadline view. For an active member who is not permanent, the first ten characters of
     * time are shown, which is the date part of a yyyy-MM-dd HH:mm:ss string, for example
     * 2030-01-31 from 2030-01-31 08:00:00.
     */
    private void updateVipHeader(boolean expired, float day, String time) {
        User u = UserManager.getCurrentUser();
        if (u != null) {
            try {
                ImageLoaderUtil.loadUserAvatar(u.getUserIconURL(), u, userIcon);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(tag, e.getMessage());
            }
            // Temporary users are shown as a fixed prefix followed by their user ID instead of
            // their nickname.
            String nick = u.isTempUser() ? "游客" + u.getUserID() : u.getNickName();
            userNick.setText(nick);
        }
        String downTime = "";
        if (expired) {
            userNick.setTextColor(0xFF353C46);
            privilegeTip.setTextColor(0xFF676767);
            privilegeTip.setText("开通即可畅读无广告，用耳朵看书等特权");
            privilegeDowntime.setText("");
            headLayout.setBackgroundResource(R.drawable.privilege_free_ad_header_bg_no);
        } else {
            userNick.setTextColor(0xFF74593C);
            privilegeTip.setTextColor(0xFF8B5A2E);
            headLayout.setBackgroundResource(R.drawable.privilege_free_ad_header_bg_s);
            privilegeTip.setText("您正在享受尊享会员权益");
            // Permanent members keep an empty deadline, because downTime stays "" when this branch
            // is skipped.
            if (!UserManager.isPermanentVip()) {
                String s = time.substring(0, 10);
                downTime = String.format(Locale.getDefault(), "截止日期：%s", s);

            }
            privilegeDowntime.setText(downTime);
        }

        privilegeDowntime.setTag(expired);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.e("OpenVipActivity","onCreate()");
        Bundle bundle = getIntent().getExtras();
        String from = null;
        // Page-view tracking runs only when the launch extras name a source; the source is wrapped
        // as {"source": from} before it is stored.
        if(bundle != null && bundle.containsKey("vip_open_from") ){
            from = bundle.getString("vip_open_from");
            Map<String,Object> d = new HashMap<>(1);
            d.put("source",from);
            AdStatHelper.addToDB(buildTrackParams(StatAction.view,GsonUtil.getGson().toJson(d),"页面"));
            umengPvTj("VIP_Buy_PV",from);
        }

        privilegeAdapter = new OpenVipPrivilegeAdapter(this);
        tqHorWrv.setAdapter(privilegeAdapter);

        // The privilege adapter must be attached before initPrivileges fills it, because that
        // method adds items straight into it.
        initPrivileges();

        gradeAdapter = new OpenVipGradeAdapter(this);

        gradeWrv.setAdapter(gradeAdapter);
        gradeWrv.setOnItemClickListener(this);

        // Every registered view sends its clicks to onClick, which compares the view with these
        // fields to pick a branch.
        actionBarLeft.setOnClickListener(this);
        bottomBar.setOnClickListener(this);
        privacyPolicy.setOnClickListener(this);
        checkAutoIcon.setOnClickListener(this);
        checkAutoText.setOnClickListener(this);
        privilegeDowntime.setOnClickListener(this);
        autoPolicy.setOnClickListener(this);

        // The screen starts in pay mode 101, the WeChat path, the same code onSelectWx stores.
        bottomBar.setTag(101);

        if (StatUtil.isImmersive()) {
            getWindow().setStatusBarColor(0xFF3E3F57);
        }

        // In restricted mode the auto-renew description is hidden; canAutoRenew also returns false
        // then, which turns off auto-renew payment and turns on the monthly discount.
        if (StatUtil.isRestricted()) {
            autoXuFeiDesc.setVisibility(View.GONE);
        }

        // loadGradeConfig is called from onFinally, so the grade list loads after this
        // subscription query whether it succeeds or fails.
        new IsSubscribeByWeiXinRechargeTask(this) {
            @Override
            protected void onSuccess(Boolean object) throws Exception {
                saveSubscribeState((Boolean) object);
            }

            @Override
            protected void saveSubscribeState(Boolean isSubscribe) throws Exception {
                super.saveSubscribeState(isSubscribe);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                loadGradeConfig();
            }
        }.execute();
        StatUtil.recordEvent("vip_page_PV");


        // Notices are not loaded for app type 3, so the notice layout keeps its layout default
        // there.
        if (DeviceInfo.getAppType() != 3)
            loadNotices();
        loadBanners();
        // When the screen is opened from the web view's auto-pay flow, the serialized vip_item in
        // the extras goes straight into WeChat auto-renewal. bundle is non-null here, because from
        // can only be set when the extras exist.
        if("AUTO_PAY_FROM_WEB_VIEW".equalsIgnoreCase(from)){
            Object obj = bundle.getSerializable("vip_item");
            if(obj instanceof VipRechargeItem){
                VipRechargeItem pendingItem = (VipRechargeItem) obj;
                payByAutoWeiXin(pendingItem);
            }
        }
    }

    /**
     * Fills six fixed privilege entries with no extra data and refreshes the strip once after all
     * of them are added.
     */
    private void initPrivileges() {
        privilegeAdapter.addItem(new PrivilegeItem(R.drawable.privilege_free_ad_move_ad, "阅读去广告"), null);
        privilegeAdapter.addItem(new PrivilegeItem(R.drawable.privilege_free_ad_cache, "书籍下载"), null);
        privilegeAdapter.addItem(new PrivilegeItem(R.drawable.privilege_free_ad_honorable, "尊贵标识"), null);
        privilegeAdapter.addItem(new PrivilegeItem(R.drawable.privilege_free_ad_hear, "听书特权"), null);
        privilegeAdapter.addItem(new PrivilegeItem(R.drawable.privilege_free_ad_theme, "专属主题"), null);
        privilegeAdapter.addItem(new PrivilegeItem(R.drawable.privilege_free_ad_voice, "音量键翻页"), null);
        privilegeAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches banners for the open_vip entry point. With no banner list the view is hidden;
     * otherwise the carousel gets its tracking listener, image loader and images, and then starts.
     */
    private void loadBanners() {
        new BookDetailTask2(this, EntryPoint.open_vip) {
            @Override
            protected void onSuccess(Object bannerConfig) throws Exception {
                showBanners((BannerConfig) bannerConfig);
            }

            protected void showBanners(BannerConfig bannerConfig) throws Exception {
                super.onSuccess(bannerConfig);
                // A null config, a null list or an empty list all hide the carousel, and nothing
                // else is set up.
                if (bannerConfig == null || bannerConfig.getBannerQos() == null || bannerConfig.getBannerQos().size() == 0) {
                    banner.setVisibility(View.GONE);
                    return;
                }
                banner.setVisibility(View.VISIBLE);
                banners = bannerConfig.getBannerQos();
                // Clicks are handled by OnBannerClick on the activity, which reads the same
                // banners field.
                banner.setOnBannerListener(OpenVipActivity.this);

                banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int i) {
                        // Records a view the first time each banner's icon path is shown; any
                        // exception from lookup or serialization is only printed, so tracking
                        // cannot break the carousel.
                        if(banners!=null&&banners.size()!=0){
                            try {
                                BannerModel planModel = banners.get(i);
                                String iconPath = planModel.getIcon();
                                if(!trackedIcons.containsKey(iconPath)){
                                    trackedIcons.put(iconPath,"");
                                    String ps = GsonUtil.getGson().toJson(planModel.buildTJMap());
                                    AdStatHelper.addToDB(buildTrackParams(StatAction.view,ps,"运营banner"));
                                }

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });

                //设置图片加载器
                banner.setImageLoader(new BannerImageLoader(true));
                // setImages must come before start, since start shows whatever images are set at
                // that moment.
                banner.setImages(banners);
                banner.start();
            }

            // A failed request hides the carousel instead of leaving an empty slot.
            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                banner.setVisibility(View.GONE);
            }
        }.execute();
    }

    /**
     * Ignores positions outside the list, routes the banner's landing target when it has one, and
     * records a click each time, unlike views, which are recorded once.
     */
    @Override
    public void OnBannerClick(int position) {
        if(banners==null||banners.size()==0){
            return;
        }

        if(position<0||position>banners.size()-1){
            return;
        }

        BannerModel planModel = banners.get(position);

        if(planModel.getLand()!=null){
            LandTypeRouter.dispatchLand(this,planModel.getLand());
        }
        String ps = GsonUtil.getGson().toJson(planModel.buildTJMap());
        AdStatHelper.addToDB(buildTrackParams(StatAction.click,ps,"运营banner"));
    }

    /**
     * 公告
     */
    private void loadNotices() {
        new LoadVipNoticeTask(this) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                showNotices((BannerList) o);
            }

            protected void showNotices(BannerList bannerList) throws Exception {
                super.onSuccess(bannerList);
                // With no notices the layout becomes INVISIBLE, not GONE, so the space it takes in
                // the page stays.
                if (bannerList == null || bannerList.getTrumpetses() == null || bannerList.getTrumpetses().size() == 0) {
                    noticeLayout.setVisibility(View.INVISIBLE);
                } else {
                    noticeLayout.setVisibility(View.VISIBLE);
                    List<BannerItem3> trumpetses = bannerList.getTrumpetses();
                    noticeVrt.setDataSetAdapter(new RollingTextAdapter<BannerItem3>(trumpetses) {

                        @Override
                        protected String getDisplayText(BannerItem3 item) {
                            return item.getTitle();
                        }
                    });
                    // Index or routing errors on a notice tap are printed and swallowed, so a bad
                    // landing target does nothing.
                    noticeVrt.setOnItemClickListener(new VerticalRollingTextView.OnItemClickListener() {
                        @Override
                        public void onItemClick(VerticalRollingTextView view, int position) {
                            try {
                                LandInfo action = trumpetses.get(position).getLand();
                                LandTypeRouter.dispatchLand(OpenVipActivity.this, action);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // Starts the rolling text; onDestroy stops it.
                    noticeVrt.run();
                }
            }
        }.execute();
    }

    /**
     * 查询折扣
     */
    private void loadUserDiscount() {
        // Accepts a server discount only within 1 to 100 and otherwise keeps the current value.
        // Because refreshPriceText runs in onFinally, the price is redrawn even when the request
        // fails.
        new GetUserVipDiscountTask(this) {
            @Override
            protected void onSuccess(Integer o) throws Exception {
                applyDiscount((Integer) o);
            }

            protected void applyDiscount(Integer discount) throws Exception {
                super.onSuccess(discount);
                if (discount != null && discount <= 100 && discount > 0) {
                    monthDiscount = discount;
                }
                Logger.e("OpenVipActivity", "loadUserVipMonthDiscount:" + discount);

            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                refreshPriceText();
            }

        }.execute();
    }

    /**
     * Turns the stored expiry string into milliseconds and compares it with now. Less than a day
     * left gives a fraction, for example 12 hours gives 0.5; otherwise whole days, for example 36
     * hours gives 1. No time left gives the expired header.
     */
    private void refreshVipExpiry() {
        String expire = UserManager.getVipExpireTime();
        long time = DateUtil2.getMillonsByDateStr(expire, "yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        if (time > now) {
            long df = time - now;
            if (df < 86400000) {
                updateVipHeader(false, df * 1f / 86400000, expire);
            } else {
                updateVipHeader(false, (int) (df / 86400000), expire);
            }
        } else {
            updateVipHeader(true, 0, expire);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.e("OpenVipActivity","onPause()");
    }

    /**
     * Stops the rolling notices and releases both adapters; each adapter is null-checked, so a
     * destroy that comes before onCreate finished does not throw.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        noticeVrt.stop();
        if (gradeAdapter != null) {
            gradeAdapter.release();
        }

        if (privilegeAdapter != null) {
            privilegeAdapter.release();
        }

        Logger.e("OpenVipActivity","onDestroy()");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.e("OpenVipActivity","onNewIntent()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.e("OpenVipActivity","onResume()");

        // Runs only after an auto-renewal request. The wait dialog shows at once and the status
        // query is posted 3000 ms later on the root view.
        if (needSignCheck.get()) {
            needSignCheck.set(false);
            waitDialog = showConfirmDialog(this, "", "正在检查微信签约状态,请稍后...", null, null, null);
            mGlobalView.postDelayed(() -> {
                checkWxSignStatus();

            }, 3000);
        }
        // The header is refreshed on every resume, so membership changes made while another screen
        // was in front show on return.
        refreshVipExpiry();
    }

    /**
     * Queries the WeChat signing state and dismisses the wait dialog on both outcomes. A true
     * result shows a delay notice, reloads the user to refresh the header, triggers an ad refresh
     * and reports a WeChat recharge at the selected price; false, null or an error shows the
     * signing-failure dialog.
     */
    private void checkWxSignStatus() {
        new IsSubscribeByWeiXinRechargeTask(this) {
            @Override
            protected void onSuccess(Boolean object) throws Exception {
                saveSubscribeState((Boolean) object);
            }

            @Override
            protected void saveSubscribeState(Boolean isSubscribe) throws Exception {
                super.saveSubscribeState(isSubscribe);
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
                if (isSubscribe != null && isSubscribe) {
                    showConfirmDialog(OpenVipActivity.this, "温馨提示:", "开通连续包月/包季/包年完成后,可能会有一些延迟,耐心等待,系统会为您自动判断并处理;也可以重新启动APP,若依然没有充值成功,请联系客服人员,非常感谢您的使用！\n注意:连续包月/包季/包年服务是按照自然月来计算的,时间有所差值属于正常情况,请广大书友谅解", null, null, null);
                    new LoadUserTask(true) {

                        @Override
                        protected void onSuccess(User object) {
                            applyUser((User) object);
                        }

                        protected void applyUser(User user) {
                            super.onSuccess(user);
                            refreshVipExpiry();
                        }

                        @Override
                        protected void onFinally() {
                            super.onFinally();
                            MainActivity.triggerAdRefresh();
                            // The recharge is reported from onFinally, so it is sent even when the
                            // user reload fails.
                            reportVipRecharge(selectedVipItem.getNewPrice(), PayType.wxpay);
                        }
                    }.execute();

                    AdStatHelper.addToDB2(buildTrackParams(StatAction.view, "续定VIP成功", "微信自动续费"));
                } else {
                    showSignFailDialog();
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
                showSignFailDialog();
            }
        }.execute();
    }

    private void showSignFailDialog() {
        showConfirmDialog(this, "", "签约失败!\n若有疑问请致电:000-00000000", null, null, null);
    }

    /**
     * Fallback grade used when nothing is selected: 365 days at 99.9 with config type 1, so the
     * pay-mode selector stays visible for it.
     */
    private void ensureDefaultItem() {
        if (selectedVipItem == null) {
            selectedVipItem = new VipRechargeItem(365, 99.9f, "128915");
            selectedVipItem.setConfigType(1);
            selectedVipItem.setLevelName("包年特权");
        }
    }

    /**
     * Auto-renewal is offered only outside restricted mode.
     */
    private boolean canAutoRenew() {
        return !StatUtil.isRestricted();
    }

    /**
     * Converts the tapped product into the current selection, repaints the check marks and price,
     * and records the click. It ignores taps when the adapter is missing or empty and positions
     * outside its range, and taps whose data is not a VipProduct.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (gradeAdapter == null) {
            return;
        }
        if (gradeAdapter.getItemCount() == 0) {
            return;
        }
        if (position < 0 || position > gradeAdapter.getItemCount() - 1) {
            return;
        }
        ItemHolder ih = gradeAdapter.getItem(position);
        Object data = ih.getData();
        if (data instanceof VipProduct) {
            VipProduct vg = (VipProduct) data;
            VipRechargeItem vi = vg.toVipRechargeItem();
            // Config type 2 is auto-renewal, which applySelectedPayMode limits to pay mode 101.
            // The warning reads the old tag here, before applySelectedPayMode overwrites it with
            // 101, so it appears only when the user had picked another mode.
            if (vi.getConfigType() == 2) {
                Object checkObj = bottomBar.getTag();
                if (checkObj instanceof Integer && ((Integer) checkObj) != 101) {
                    ToastUtil.show(this, "自动续费，仅支持微信支付！");
                }
            }

            selectedVipItem = vi;
            applySelectedPayMode();

            refreshGradeSelection();

            refreshPriceText();
            // getSelectedOrDefault never returns null, so the level name lookup is safe even if
            // the conversion yielded no selection.
            AdStatHelper.addToDB(buildTrackParams(StatAction.click, buildTitleParams(getSelectedOrDefault().getLevelName()), "开通档位"));

            if (canAutoRenew()) {
                StatUtil.recordEvent("vip_year_renew_click");
            } else {
                StatUtil.recordEvent("vip_year_click");
            }
            return;

        }
    }

    /**
     * Marks a grade as checked when its primary key equals the selected item's key, so two grades
     * with the same key would both show as checked. selectedVipItem has to be non-null when this
     * runs.
     */
    private void refreshGradeSelection() {
        if (gradeAdapter == null) {
            return;
        }
        if (gradeAdapter.getItemCount() == 0) {
            return;
        }
        for (ItemHolder ih : gradeAdapter.getItems()) {
            Object data = ih.getData();
            if (data instanceof VipProduct) {
                Object extra = ih.getExtra();
                if (extra instanceof GradeCheckState) {
                    ((GradeCheckState) extra).setChecked(selectedVipItem.getPrimaryKey().equals(((VipProduct) data).getPrimaryKey()));
                }
            }
        }

        gradeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

        if (v == actionBarLeft) {
            this.finish();
        } else if (v == bottomBar) {
            if (this.selectedVipItem == null) {
                return;
            }

            AdStatHelper.addToDB(buildTrackParams(StatAction.click, buildTitleParams(getSelectedOrDefault().getLevelName()), "立即开通"));

            Object tag = v.getTag();
            if (tag instanceof Integer) {
                int payMode = (int) tag;
                // Mode 101 uses auto-renewal only when it is allowed and the grade is type 2;
                // otherwise it falls back to a one-time WeChat payment, even for a type 2 grade in
                // restricted mode.
                if (payMode == 101) {
                    if (canAutoRenew() && selectedVipItem.getConfigType() == 2) {
                        payByAutoWeiXin(selectedVipItem);
                    } else {
                        payByWeiXin(selectedVipItem);
                    }
                    reportPayType("微信");
                } else if (selectedVipItem.getConfigType() == 2) {
                    ToastUtil.show(this, "自动续费暂不支持支付宝支付!");
                    return;
                } else if (payMode == 102) {
                    payByAlipay(selectedVipItem);
                    reportPayType("支付宝");
                } else if (payMode == 103) {
                    this.reportPayType("云闪付");
                    payByUnionPay(selectedVipItem);
                } else if (payMode == 104) {
                    this.reportPayType("huawei pay");
                    payByUnionPay(selectedVipItem);
                } else if (payMode == 105) {
                    this.reportPayType("小米 pay");
                    payByUnionPay(selectedVipItem);
                } else if (payMode == 106) {
                    this.reportPayType("oppo pay");
                    payByUnionPay(selectedVipItem);
                } else if (payMode == 107) {
                    this.reportPayType("vivo pay");
                    payByUnionPay(selectedVipItem);
                }

            } else {
                // A tag that is not an Integer falls back to Alipay.
                payByAlipay(selectedVipItem);
                reportPayType("支付宝");
            }

        } else if (v == privacyPolicy) {
            UrlConfig u=AppConfigLoader.getUrlInfo();
            // Uses the privacy URL from the loaded URL config, and a built-in address when no
            // config has been loaded.
            startActivity(WebViewActivity.createIntent(this, "隐私策略", u!=null ? u.getPrivacyPolicyUrl() : "https://c.vendor.example/WebResource/page/spa/privacy-policy.html", false));
        } else if (v == checkAutoIcon || v == checkAutoText) {
            showPayDialog();
        }
    }

    /**
     * Builds the chooser on first use. The channel code shows at most one of the four optional
     * vendor rows together with its divider, and app type 3 hides three tip views. Every option
     * closes the dialog and stores its mode on bottomBar. Taps outside do not close it, so the
     * close button or a choice is needed.
     */
    private void showPayDialog() {
        if (this.payDialog == null) {
            View rv = LayoutInflater.from(this).inflate(R.layout.dialog_open_vip_select_pay_layout, mGlobalView, false);
            View wx = rv.findViewById(R.id.dialog_open_vip_select_pay_wx_layout);
            View zfb = rv.findViewById(R.id.dialog_open_vip_select_pay_zfb_layout);
            View ysf = rv.findViewById(R.id.dialog_open_vip_select_pay_ysf_layout);
            View hwpay = rv.findViewById(R.id.dialog_open_vip_select_pay_hw_pai_layout);
            View xiaomi = rv.findViewById(R.id.dialog_open_vip_select_pay_xiaomi_layout);
            View oppo = rv.findViewById(R.id.dialog_open_vip_select_pay_oppo_layout);
            View vivo = rv.findViewById(R.id.dialog_open_vip_select_pay_vivo_layout);
            View close = rv.findViewById(R.id.dialog_open_vip_select_pay_close);

            if ("04".equals(payChannel.get())) {
                hwpay.setVisibility(View.VISIBLE);
                rv.findViewById(R.id.dialog_open_vip_select_pay_divider3).setVisibility(View.VISIBLE);
            } else if ("25".equals(payChannel.get())) {
                xiaomi.setVisibility(View.VISIBLE);
                rv.findViewById(R.id.dialog_open_vip_select_pay_divider4).setVisibility(View.VISIBLE);
            } else if ("29".equals(payChannel.get())) {
                oppo.setVisibility(View.VISIBLE);
                rv.findViewById(R.id.dialog_open_vip_select_pay_divider5).setVisibility(View.VISIBLE);
            } else if ("33".equals(payChannel.get())) {
                vivo.setVisibility(View.VISIBLE);
                rv.findViewById(R.id.dialog_open_vip_select_pay_divider6).setVisibility(View.VISIBLE);
            }

            if (DeviceInfo.getAppType() == 3) {
                rv.findViewById(R.id.dialog_open_vip_select_pay_zfb_tip).setVisibility(View.GONE);
                rv.findViewById(R.id.dialog_open_vip_select_pay_ysf_tip).setVisibility(View.GONE);
                rv.findViewById(R.id.dialog_open_vip_select_hw_pay_tip).setVisibility(View.GONE);
            }

            close.setOnClickListener(this::onCloseDialog);
            wx.setOnClickListener(this::onSelectWx);
            zfb.setOnClickListener(this::onSelectAlipay);
            ysf.setOnClickListener(this::onSelectYsf);
            hwpay.setOnClickListener(this::onSelectHw);
            xiaomi.setOnClickListener(this::onSelectXiaomi);
            oppo.setOnClickListener(this::onSelectOppo);
            vivo.setOnClickListener(this::onSelectVivo);
            payDialog = new Dialog(this, R.style.FullNoTitleDialog);
            payDialog.setContentView(rv);
            payDialog.setCanceledOnTouchOutside(false);
        }

        payDialog.show();
    }

    private void onCloseDialog(View view) {
        if (payDialog != null) {
            payDialog.dismiss();
        }
    }

    /**
     * Each selector dismisses the dialog, shows the chosen mode's icon and label, and stores its
     * code on bottomBar for onClick: 101 WeChat, 102 Alipay, 103 to 107 the union pay task.
     */
    private void onSelectWx(View view) {
        if (payDialog != null) {
            payDialog.dismiss();
        }
        checkAutoIcon.setImageResource(R.drawable.ic_wx_small);
        checkAutoText.setText(R.string.pay_wx);
        bottomBar.setTag(101);
    }

    /**
     * Stores mode 102, which onClick sends to payByAlipay.
     */
    private void onSelectAlipay(View view) {
        if (payDialog != null) {
            payDialog.dismiss();
        }
        checkAutoIcon.setImageResource(R.drawable.ic_zfb_small);
        checkAutoText.setText(R.string.pay_alipay);
        bottomBar.setTag(102);

    }

    /**
     * Stores mode 103, which onClick sends to payByUnionPay.
     */
    private void onSelectYsf(View view) {
        if (payDialog != null) {
            payDialog.dismiss();
        }
        checkAutoIcon.setImageResource(R.drawable.icon_ysf_pay_flag);
        checkAutoText.setText(R.string.pay_ysf);
        bottomBar.setTag(103);
    }

    /**
     * Stores mode 104; onClick sends it to payByUnionPay like 103 and only records a different pay
     * label.
     */
    private void onSelectHw(View view) {
        if (payDialog != null) {
            payDialog.dismiss();
        }
        checkAutoIcon.setImageResource(R.drawable.icon_hw_pay_flag);
        checkAutoText.setText(R.string.pay_hw);
        bottomBar.setTag(104);
    }

    /**
     * Stores mode 105, handled by payByUnionPay with its own pay label.
     */
    private void onSelectXiaomi(View view) {
        if (payDialog != null) {
            payDialog.dismiss();
        }
        checkAutoIcon.setImageResource(R.drawable.icon_pay_xiao_mi);
        checkAutoText.setText(R.string.pay_xiaomi);
        bottomBar.setTag(105);
    }

    /**
     * Stores mode 106, handled by payByUnionPay with its own pay label.
     */
    private void onSelectOppo(View view) {
        if (payDialog != null) {
            payDialog.dismiss();
        }
        checkAutoIcon.setImageResource(R.drawable.icon_pay_oppo);
        checkAutoText.setText(R.string.pay_oppo);
        bottomBar.setTag(106);
    }

    /**
     * Stores mode 107, handled by payByUnionPay with its own pay label.
     */
    private void onSelectVivo(View view) {
        if (payDialog != null) {
            payDialog.dismiss();
        }
        checkAutoIcon.setImageResource(R.drawable.icon_pay_vivo);
        checkAutoText.setText(R.string.pay_vivo);
        bottomBar.setTag(107);
    }

    /**
     * Serializes a one-key map, for example {"title":"包年特权"}, for use as tracking action
     * parameters.
     */
    private String buildTitleParams(String title) {
        Map<String, Object> map = new HashMap<>(1);
        map.put("title", title);
        return GsonUtil.getGson().toJson(map);
    }

    @Override
    public void finish() {
        super.finish();
        setResult(RESULT_OK);
    }

    /**
     * Records a payment outcome twice: as a pay event with the day count and the price cut to an
     * int (99.9 becomes 99), and as a StatRecord with type, status and grade title. With no
     * selection the title stays empty and only the StatRecord is written.
     */
    private void reportPayResult(String type, boolean result) {
        Map<String, Object> map = new HashMap<>(4);
        map.put("type", type);
        map.put("status", result ? "支付成功" : "支付失败");
        String title = "";
        if (selectedVipItem != null) {
            title = selectedVipItem.getLevelName();
            try {
                StatUtil.recordPayEvent("VIP", selectedVipItem.getDayNum() + "天", null, 1, type, "RMB", result, (int) selectedVipItem.getNewPrice());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        map.put("title", title);
        AdStatHelper.addToDB(buildTrackParams(StatAction.recharge, GsonUtil.getGson().toJson(map), "支付状态"));

    }

    /**
     * Records which pay method the buy button used, as {"type": label}.
     */
    private void reportPayType(String type) {
        Map<String, Object> map = new HashMap<>(1);
        map.put("type", type);
        AdStatHelper.addToDB(buildTrackParams(StatAction.click, GsonUtil.getGson().toJson(map), "支付方式"));

    }

    /**
     * Runs the Alipay recharge for the item and shows a progress dialog that onFinally always
     * closes. Success is decided only by the returned code equal to "9000"; any other code,
     * including null, is reported as a failure and sends a simple event.
     */
    private void payByAlipay(VipRechargeItem item) {
        new AlipayRechargeTask(this, item) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handlePayResult((String) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("处理中...");
            }

            protected void handlePayResult(String returnCode) throws Exception {
                super.onSuccess(returnCode);
                if (!"9000".equals(returnCode)) {
                    reportPayResult("支付宝", false);
                    MainActivity.sendSimpleEvent(BaseApplication.getDefaultMessageSender(), getLocation(), EventTarget.any);
                } else {
                    // Success data comes from the task's order rather than from selectedVipItem,
                    // so the reported price and days match what was actually paid.
                    VipRechargeItem vri = getOrder();
                    reportVipRecharge(vri.getNewPrice(), PayType.alipay);

                    String from = getIntent().getAction();
                    String title = vri.getDayNum() + "天";
                    // A single-buy launch returns RESULT_OK with a copy of its extras and closes;
                    // a normal launch shows a success dialog with the day count instead.
                    if ("ACTION_BY_SINGLE_BUY".equalsIgnoreCase(from)) {
                        Intent data = new Intent();
                        Bundle bundle = getIntent().getExtras();
                        if (bundle != null) {
                            data.putExtras(bundle);
                        }
                        setResult(RESULT_OK, data);
                        finish();

                    } else {
                        String msg = String.format(Locale.getDefault(), "你已成功开通免广告特权(%d)天", vri.getDayNum());
                        try {
                            showConfirmDialog(OpenVipActivity.this, "温馨提示", msg, "确定", null, null);
                        } catch (Exception e) {

                        }
                    }
                    umengClickTj("VIP_Buy_Position_Done", title);
                    reportPayResult("支付宝", true);
                    // The user reload always ends with an ad refresh and finish, whether or not
                    // the reload succeeds.
                    new LoadUserTask(true) {
                        @Override
                        protected void onFinally() {
                            super.onFinally();
                            MainActivity.triggerAdRefresh();
                            finish();
                        }
                    }.execute();
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                String msg = e.getMessage();
                // A balance shortfall is recognized either by the exception type or by the balance
                // message in its text, and it opens the recharge dialog instead of the default
                // error handling; a failure is recorded in every case.
                if (e instanceof CoinNotEnoughException || (msg != null && msg.contains("余额不足"))) {
                    showRechargeDialog();
                } else {
                    super.onException(e);
                }
                reportPayResult("支付宝", false);

            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        }.execute();
    }

    /**
     * Starts a one-time WeChat VIP payment with the parent page for attribution. Only errors are
     * handled here: a balance shortfall opens the recharge dialog, debug builds also toast the raw
     * message, and each error records a WeChat failure.
     */
    private void payByWeiXin(VipRechargeItem item) {

        Logger.e(tag, "openByWeiXin start");
        new VIPOpenByWeiXinTask(this, item, getParentPage()) {

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("处理中...");
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                String msg = e.getMessage();
                if (e instanceof CoinNotEnoughException || (msg != null && msg.contains("余额不足"))) {
                    showRechargeDialog();
                } else {
                    super.onException(e);
                    if (GlobalConfig.isDebugModel()) {
                        ToastUtil.show(SupperApplication.getInstance(), "errMsg=" + msg);
                    }
                }
                reportPayResult("微信", false);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        }.execute();
    }

    /**
     * Sends a WeChat auto-renewal signing request. Without now-pay, success only raises
     * needSignCheck so that onResume checks the result. With now-pay, the response must contain a
     * redirect URL, and an empty one throws.
     */
    private void payByAutoWeiXin(VipRechargeItem item) {
        Logger.e(tag, "openByAutoWeiXin start");
        new AutoRenewalByWeiXinTask(this, item, getParentPage()) {

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("处理中...");
            }

            @Override
            protected void onSuccess(Map<String, String> objects) throws Exception {
                super.onSuccess(objects);
                if (!item.isNowPAY()) {
                    needSignCheck.set(true);
                } else {
                    String uri = loadNowPayRedirectUrl(objects);
                    if (StringUtil.isEmpty(uri)) {
                        throw new Exception("微信签约失败 now pay, 请重试！");
                    }
                    needSignCheck.set(true);
                    // The redirect is URL-encoded into the url query parameter of the fixed pay
                    // page, for example "a b&c" becomes "a+b%26c", so its own query string
                    // survives; needSignCheck is raised first so the check runs when the web view
                    // closes.
                    String realUrl = String.format(Locale.getDefault(), "%s?url=%s", "http://nact.vendor.example/pay_url", URLEncoder.encode(uri, "utf-8"));
                    startActivity(WxAutoRenewalWebViewActivity.createIntent(OpenVipActivity.this, realUrl));
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                String msg = e.getMessage();

                if (e instanceof CoinNotEnoughException || (msg != null && msg.contains("余额不足"))) {
                    showRechargeDialog();
                } else {
                    super.onException(e);
                    if (GlobalConfig.isDebugModel()) {
                        ToastUtil.show(SupperApplication.getInstance(), "errMsg=" + msg);
                    }
                }
                reportPayResult("微信", false);
                Logger.e(tag, "openByAutoWeiXin,onException:" + e.getMessage());
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        }.execute();
    }

    /**
     * Builds analytics fields, where user_type falls back to "1999" for an empty role ID. Only
     * Alipay and WeChat map to an event name; any other pay type returns before any event is sent.
     * For those two it broadcasts eventVipSuccess with the pay type name, which executeEvent in
     * this class handles, and counts the analytics event with value 1.
     */
    public static void reportVipRecharge(float price, PayType payType) {

        Map<String, String> map = new HashMap<>();
        map.put("price", String.valueOf(price));
        map.put("channel_id", SupperApplication.getChannel());
        map.put("hobby_tag_id", "" + UserManager.getHobbyTagId());
        map.put("version_code", "" + DeviceInfo.getVersionCode());
        User u = UserManager.getCurrentUser();
        if (u != null) {
            String roleID = u.getUserRoleID();
            map.put("user_type", StringUtil.isEmpty(roleID) ? "1999" : roleID);
        }
        String eventType = null;
        if (payType == PayType.alipay) {
            eventType = "recharge_vip_alipay";
        } else if (payType == PayType.wxpay) {
            eventType = "recharge_vip_weixin";
        }
        if (eventType == null) {
            return;
        }
        DeviceCallback deviceCallback = SupperApplication.getDefaultMessageSender();
        if (deviceCallback != null) {
            Event event = new Event(EventTarget.any, DeviceInfo.eventVipSuccess);
            HashMap<String, String> extra = new HashMap<>();
            extra.put("pay_type", payType.name());
            event.setExtra(extra);
            deviceCallback.sendEvent(event);
        }
        MobclickAgent.onEventValue(SupperApplication.getInstance(), eventType, map, 1);
    }

    /**
     * 将应用程序所对应的Task移到前台
     *
     * @param context 上下文
     */
    private void bringAppToFront(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> appTask = activityManager
                    .getRunningTasks(255);
            for (ActivityManager.RunningTaskInfo task : appTask) {
                if (task.topActivity.getPackageName().equals(
                        context.getPackageName())) {
                    activityManager.moveTaskToFront(task.id, 0);
                    return;
                }
            }
        } catch (Exception e) {
            Logger.e("OpenVipActivity", "setTopApp error:" + e.getMessage());
        }

    }

    @Override
    public void executeEvent(Event event) {
        super.executeEvent(event);

        // Event code 159753 brings the app's task to the front on the UI thread and returns at
        // once, so none of the VIP-success handling below runs for it.
        if (event.getWhat() == 159753) {
            Logger.e("OpenVipActivity", "executeEvent()");
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    bringAppToFront(OpenVipActivity.this);
                }
            });
            return;
        }

        // On VIP success, a single-buy launch returns RESULT_OK with its extras on the UI thread;
        // every launch reloads the discount, which also redraws the price.
        if (event.getWhat() == DeviceInfo.eventVipSuccess) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    String from = getIntent().getAction();
                    if ("ACTION_BY_SINGLE_BUY".equalsIgnoreCase(from)) {
                        Intent data = new Intent();
                        Bundle bundle = getIntent().getExtras();
                        if (bundle != null) {
                            data.putExtras(bundle);
                        }
                        setResult(RESULT_OK, data);
                        finish();

                    }
                }
            });
            loadUserDiscount();
        }

    }

    /**
     * Guarded by loadingConfig against parallel loads. Success keeps the returned grades and
     * failure uses default configs. onFinally then shows the grades, fills the fallback grade if
     * none was selected, closes the progress dialog and chains the discount load.
     */
    private void loadGradeConfig() {
        if (loadingConfig) {
            return;
        }
        showProgressDialog("");
        loadingConfig = true;
        new GetOpenVipConfigNewTask(this) {
            @Override
            protected void onSuccess(List<VipProduct> o) throws Exception {
                applyGrades((List<VipProduct>) o);
            }

            protected void applyGrades(List<VipProduct> items) throws Exception {
                super.onSuccess(items);
                gradeItems = items;
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                gradeItems = defaultVipConfigs();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                loadingConfig = false;
                showGrades(gradeItems);
                // Needed after showGrades, which returns early on a null or empty list and would
                // otherwise leave nothing selected.
                ensureDefaultItem();
                closeProgressDialog();
                loadUserDiscount();

            }
        }.execute();

    }

    /**
     * A null or empty list leaves the current list and selection untouched. Otherwise it rebuilds
     * the list, selects the first grade, sets its pay mode, and checks every row whose primary key
     * matches the first grade's key.
     */
    private void showGrades(List<VipProduct> items) {
        if (items == null || items.size() == 0) {
            return;
        }
        gradeAdapter.clear();
        selectedVipItem = null;
        for (int i = 0; i < items.size(); i++) {
            VipProduct item = items.get(i);
            if (selectedVipItem == null) {
                selectedVipItem = item.toVipRechargeItem();
                applySelectedPayMode();
            }

            boolean isChecked = selectedVipItem != null && selectedVipItem.getPrimaryKey().equals(item.getPrimaryKey());

            gradeAdapter.addItem(item, new GradeCheckState(isChecked));

        }
        gradeAdapter.notifyDataSetChanged();
        refreshPriceText();
    }

    /**
     * Type 2 grades hide the pay-mode selector and force WeChat mode 101; type 1 shows it again.
     * Other types change nothing, so the last state stays.
     */
    private void applySelectedPayMode() {
        if (selectedVipItem == null) {
            return;
        }
        if (selectedVipItem.getConfigType() == 2) {
            checkAutoIcon.setVisibility(View.INVISIBLE);
            checkAutoText.setVisibility(View.INVISIBLE);
            checkAutoArrow.setVisibility(View.INVISIBLE);
            checkAutoIcon.setImageResource(R.drawable.ic_wx_small);
            checkAutoText.setText(R.string.pay_wx);
            bottomBar.setTag(101);
        } else if (selectedVipItem.getConfigType() == 1) {
            checkAutoIcon.setVisibility(View.VISIBLE);
            checkAutoText.setVisibility(View.VISIBLE);
            checkAutoArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the total and a note for the selected grade. A 30-day grade in restricted mode with a
     * discount below 100 shows the discounted price: price 30 at 85 gives d1 8.5, price 25.50 and
     * a note with 8.5; at 80 the whole-number check prints 8. Otherwise it shows the full price
     * and the price per day, for example 99.9 over 365 days gives 0.27.
     */
    private void refreshPriceText() {
        if (selectedVipItem == null) {
            return;
        }
        int day = selectedVipItem.getDayNum();
        float pd = selectedVipItem.getNewPrice() / day;
        String price = null;
        String priceTip = null;
        if (day == 30 && !canAutoRenew() && monthDiscount < 100 && monthDiscount > 0) {
            float d1 = monthDiscount / 10f;
            float pp = selectedVipItem.getNewPrice() * (monthDiscount / 100f);
            price = String.format(Locale.getDefault(), "%.2f", pp);
            String ft = d1 % 1 == 0 ? "(限时优惠:%.0f折)" : "(限时优惠:%.1f折)";
            priceTip = String.format(Locale.getDefault(), ft, d1);
        } else {
            price = String.format(Locale.getDefault(), "%.2f", selectedVipItem.getNewPrice());
            priceTip = String.format(Locale.getDefault(), "(%.2f元/天)", pd);
        }

        totalPrice.setText(price);
        totalPriceDesc.setText(priceTip);
        payModeDesc.setText(selectedVipItem.getAnnotation());
    }

    /**
     * Creates a tracking record on the vip_open page with the caller's parent page, the action
     * name, its parameter JSON and the target label.
     */
    public StatRecord buildTrackParams(StatAction action, String params, String target) {
        StatRecord vo = StatRecord.getNewInstance();
        vo.setPage(PageKey.vip_open.name());
        vo.setParentPage(getParentPage());
        vo.setAction(action.name());
        vo.setActionParams(params);
        vo.setTarget(target);
        return vo;
    }

    /**
     * Fills the fallback grade first, so callers always get a non-null item.
     */
    private VipRechargeItem getSelectedOrDefault() {
        ensureDefaultItem();
        return selectedVipItem;
    }

    /**
     * Asks the server for a transaction number, then starts the union pay SDK with it, with a
     * progress dialog closed in onFinally. An empty number or a destroyed activity ends the flow
     * without paying.
     */
    private void payByUnionPay(VipRechargeItem item) {
        new UnionPayTask(this, item) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                startUnionPay((String) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("");
            }

            protected void startUnionPay(String tn) throws Exception {
                if (StringUtil.isEmpty(tn)) {
                    Logger.e("OpenVipActivity", "payForUnionCredit(), tn is empty");
                    return;
                }
                if (isSelfDestoryed()) return;
                if (StringUtil.isEmpty(tn)) {
                    return;
                }
                // The pay object is created once and then reused; if creating it throws, the
                // payment is dropped after logging.
                if (unionPay == null) {
                    try {
                        unionPay = PayUtil.getSXPayByUnion(OpenVipActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.e("OpenVipActivity", "payForUnionCredit(), mUnionPay is null");
                        return;
                    }

                }
                // The listener is replaced on every payment. Success toasts the result and reloads
                // the user to refresh the header; failure shows a result dialog and sends a simple
                // event.
                unionPay.setListener(new PayListener() {

                    @Override
                    public void onPaySuc(Object obj) {
                        ToastUtil.show(getContext(), obj.toString());

                        new LoadUserTask(true) {
                            @Override
                            protected void onSuccess(User object) {
                                applyUser((User) object);
                            }

                            protected void applyUser(User user) {
                                super.onSuccess(user);
                                refreshVipExpiry();
                            }
                        }.execute();
                    }

                    @Override
                    public void onPayFail(Object obj) {
                        String msg = (obj == null) ? "支付失败" : obj.toString();
                        showConfirmDialog(OpenVipActivity.this, "支付结果", msg, "确定", null, null);
                        MainActivity.sendSimpleEvent(SupperApplication.getDefaultMessageSender(), getLocation(), EventTarget.any);

                    }
                });
                Logger.e("OpenVipActivity", "payForUnionCredit(), startPay()");
                Bundle bundle = new Bundle();
                bundle.putString("tn", tn);
                bundle.putString("serverMode", "00");
                String payChannel = OpenVipActivity.this.payChannel.get();
                // se_type is added only when a pay channel code is set.
                if (StringUtil.isNotEmpty(payChannel)) {
                    bundle.putString("se_type", payChannel);
                }
                unionPay.startPay(bundle);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        }.execute();
    }

    /**
     * Channel code read when the pay dialog is built and added as se_type to union pay requests
     * when it is not empty.
     */
    final AtomicReference<String> payChannel = new AtomicReference<>();
    final AtomicBoolean pendingFlag = new AtomicBoolean(false);
    /**
     * Created by the first union pay payment and kept so that onActivityResult can hand results to
     * it.
     */
    SXPay unionPay = null;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        forwardActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does nothing until a union pay payment has created unionPay.
     */
    private void forwardActivityResult(int requestCode, int resultCode, Intent data) {
        if (unionPay != null) {
            unionPay.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Registers FooterItem with the footer row layout; holders come from createFooterHolder, which
     * subclasses can override to supply another holder.
     */
    public static class FooterAdapter extends NewRecyclerViewAdapter {

        FooterAdapter(Context context) {
            super(context);
        }

        @Override
        protected void registerTypes() {
            registerType(FooterItem.class, R.layout.item_open_vip_footer_recycler);
        }

        @Override
        protected void onReady() {

        }


        @Override
        protected BaseItemHolder2 createHolder(View convertView, Context context, int viewType) {
            return createFooterHolder(convertView, context, viewType);

        }

        protected FooterHolder createFooterHolder(View convertView, Context context, int viewType) {
            return new FooterHolder(convertView, context);
        }
    }

    /**
     * bindViews looks up the icon and both text views, and bindData fills them from the row's
     * FooterItem, skipping rows with no data.
     */
    public static class FooterHolder extends BaseItemHolder2 {

        ImageView icon;
        TextView name;
        TextView desc;

        FooterHolder(View convertView, Context context) {
            super(convertView, context);
        }

        @Override
        protected void bindViews(View root) {
            icon = (ImageView) findView(R.id.item_open_vip_footer_icon);
            name = (TextView) findView(R.id.item_open_vip_footer_name);
            desc = (TextView) findView(R.id.item_open_vip_footer_desc);
        }

        @Override
        protected void bindData() {
            FooterItem footerItem = (FooterItem) getItemHolder().getData();
            if (footerItem == null) {
                return;
            }
            name.setText(footerItem.title);
            desc.setText(footerItem.subtitle);
            icon.setImageResource(footerItem.iconRes);
        }

        @Override
        protected void onBind() {

        }

        @Override
        protected void onUnbind() {

        }

        @Override
        protected void onRecycle() {

        }
    }

    /**
     * One footer row: a drawable resource for the icon plus a title and a subtitle.
     */
    public static class FooterItem {
        int iconRes;
        public String title;
        public String subtitle;

        FooterItem(int iconRes, String title, String subtitle) {
            this.iconRes = iconRes;
            this.title = title;
            this.subtitle = subtitle;
        }
    }

}
