/*
 * Serves one ad slot of a reader page by holding several network ad loaders, grouped by priority,
 * and trying them one at a time until one delivers. initAd reads the page config once, filters and
 * groups the entries into adRunnableMap and attaches one SelfAdCallback per network. load, reload
 * and getAdvertEntity start a request at position 0 of the first group. SelfAdCallback records a
 * successful loader as ar_last, or on failure moves to the next loader in the group or the first
 * of the next group. AB_LOAD_STATUS and AD_ID_LOADING_MAP keep one tracked request in flight and
 * drop repeated callbacks.
 */
package com.pelverix.adt;

import ad.model.AdConfig;
import ad.model.AdConfig2;
import ad.model.AdPosition;
import ad.model.AdPositionList;

import app.stat.PageKey;

import app.device.DeviceInfo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import analytics.AdStatHelper;

import com.core.sdk.core.Logger;
import com.pelverix.activity.GuideActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.GlobalConfig;
import com.pelverix.util.UserManager;
import com.pelverix.util.StatUtil;
import com.yq.adt.ADCallback;
import com.yq.adt.ADRunnable;
import com.yq.adt.ADStyle;
import com.yq.adt.ADUtil;
import com.yq.adt.Adv_Type;
import com.yq.adt.Conf;
import com.yq.adt.NativeAdResponse;
import com.yq.adt.ShowModel;
import com.yq.adt.impl.ADBaseImpl;
import com.yq.adt.impl.BannerForTTReadingMode;
import com.yq.adt.impl.ClickModel;
import com.yq.adt.impl.DismissModel;
import com.yq.adt.impl.FailModel;
import com.yq.adt.impl.PresentModel;
import com.yq.adt.util.OOMDebugUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import kit.GsonUtil;
import kit.NetworkUtil;
import kit.StringUtil;

public class AdvProxyByChapterPageV2 extends ADBaseImpl {

    /**
     * Maps the uuid key stamped on each handed-out NativeAdResponse to the loader that produced
     * it. The key is that loader's hashCode as a string. show, getAdvertEntityView and showTj use
     * it to reach the producing loader even after ar_last has moved on. Entries stay until destroy
     * clears the map.
     */
    protected final Map<String, ADRunnable> mAdMap = new HashMap<String, ADRunnable>();

    // 广告配置信息
    private AdPositionList advPosLst;

    // 上个广告
    private ADRunnable ar_last = null;

    // 代理对象
    private SelfAdCallback cb_proxy_tt, cb_proxy_gdt, cb_proxy_bd, cb_proxy_api_magic_mobile;

    // 是否初始化完毕
    private final AtomicBoolean init_ed = new AtomicBoolean(false);

    // 加载状态
    final AtomicInteger AB_LOAD_STATUS = new AtomicInteger(0);

    // 当前层广告索引
    private int cur_adv_pos = 0;

    // 当前优先级分组
    private String cur_adv_pri = null;

    // 广告位对应的Activity
    protected final WeakReference<Activity> wrAct;

    // 当前广告ID，用于回调后确定是否还需要加载下一个
    private String cur_adv_load_id = null;

    // 当前广告平台
    private Adv_Type cur_adv_type = Adv_Type.none;

    /**
     * 当前加载id
     */
    private String load_id = null;

    /**
     * Counts startRequest calls that passed every guard; it is read only for the request log
     * message.
     */
    private final AtomicLong REQUEST_INDEX = new AtomicLong(0);

    /**
     * Wall-clock milliseconds when the last request started. getAdvertEntity compares it with the
     * current time to abandon a request still loading after more than 60000 ms. Zero means no
     * request has started yet.
     */
    private final AtomicLong LAST_LOAD_TIME = new AtomicLong(0);

    /**
     * Ad ids whose request was started and not yet answered, each mapped to "pri_pos" of the slot
     * it came from, e.g. "1_0". startRequest refuses an id already present. SelfAdCallback treats
     * a success or failure for an id not present as a repeat.
     */
    private final Map<String, String> AD_ID_LOADING_MAP = new ConcurrentHashMap<>();

    // 按优先级分组的广告请求对象
    private final Map<String, AdRunnableInfo> adRunnableMap;

    // 广告位名称
    protected final String advPos;

    // 广告阅读页面
    protected final PageKey page;

    /**
     * Style an AdPosition must carry to pass isAccept when the tag matches this class or
     * AdvProxyByChapterPageVer; it is also written into each loader's extra bundle.
     */
    private final int accept_ad_style;

    /**
     * Defaults the accepted style to ADStyle.READER_PAGE_HORIZONTAL. The activity is held weakly,
     * so the createAdBy methods receive null once it has been collected. Nothing is built or
     * loaded until initAd is called.
     */
    public AdvProxyByChapterPageV2(Activity act, String advPos, PageKey page) {
        this.wrAct = new WeakReference<>(act);
        this.adRunnableMap = new LinkedHashMap<>();
        this.accept_ad_style = ADStyle.READER_PAGE_HORIZONTAL;
        this.advPos = advPos;
        this.page = page;
    }

    /**
     * Same as the three-argument constructor, but with a caller-chosen accepted ad style.
     */
    public AdvProxyByChapterPageV2(Activity act, String advPos, PageKey page, int accept_ad_style) {
        this.wrAct = new WeakReference<>(act);
        this.adRunnableMap = new LinkedHashMap<>();
        this.advPos = advPos;
        this.page = page;
        this.accept_ad_style = accept_ad_style;
    }

    /**
     * Only onAdPresent sets the last loader; the from tag only labels the log line.
     */
    private void setArLast(ADRunnable ar, String from) {
        Logger.e(getTAG(), "setArLast(),from=" + from);
        this.ar_last = ar;
    }

    /**
     * The returned name drives branches in ignore, isAccept and setCustomExtra. A subclass that
     * overrides it with another name skips the ignore filter, and skips the style filter unless
     * its name equals AdvProxyByChapterPageVer.
     */
    public String getTAG() {
        return AdvProxyByChapterPageV2.class.getSimpleName();
    }

    /**
     * 获取广告配置
     */
    protected AdPositionList getAdvPosLst() {
        // Returns the page slot list of the current user ad config, or null when no config exists,
        // in which case initAd stops without building anything.
        AdConfig apr = UserManager.getAdConfig();
        if (apr == null) {
            Logger.e(getTAG(), "getAdvPosLst(),apr is null");
            return null;
        }
        return apr.getPage();
    }

    /**
     * 为穿山甲创建回调
     */
    protected final ADCallback getStatAdCallbackByTT() {
        // Each call builds a fresh statistics callback bound to this proxy; initAd calls each of
        // these factories once and wraps the result in the matching SelfAdCallback.
        return new AdvProxyByChapterPageV2.StatAdCallback(this.advPos, Adv_Type.tt, this.page, this);
    }

    /**
     * 为广点通接口创建回调
     */
    protected final ADCallback getStatAdCallbackByGdt() {
        return new AdvProxyByChapterPageV2.StatAdCallback(this.advPos, Adv_Type.gdt, this.page, this);
    }

    /**
     * 为百度接口创建回调
     */
    protected final ADCallback getStatAdCallbackByBD() {
        return new AdvProxyByChapterPageV2.StatAdCallback(this.advPos, Adv_Type.bai_du, this.page, this);
    }

    /**
     * 创建TT接口
     */
    protected ADRunnable createAdByTT(String appId, String adId) {
        // App type 3 always gets the template TT loader. Otherwise the template variant is used
        // only when the runtime class's simple name equals AdvProxyByChapterPageVer, and the plain
        // page loader in every other case. A null return makes initAd skip the entry.
        if (DeviceInfo.getAppType() == 3) {
            // 应用类型3也使用模板广告
            return ADUtil.getPageADForTTMode(wrAct.get(), appId, adId, null);
        } else {
            if (AdvProxyByChapterPageVer.class.getSimpleName().equalsIgnoreCase(this.getClass().getSimpleName())) {
                return ADUtil.getPageADForTTMode(wrAct.get(), appId, adId, null);
            } else {
                return ADUtil.getPageADForTT(wrAct.get(), appId, adId, null);
            }
        }
    }

    /**
     * 创建广点通接口
     */
    protected ADRunnable createAdByGdT(String appId, String adId) {
        // A null loader makes initAd skip this entry without counting it.
        return ADUtil.getPageADForGDT(wrAct.get(), appId, adId, null);
    }

    /**
     * 创建百度接口
     */
    protected ADRunnable createAdByBD(String appId, String adId) {
        return ADUtil.getPageADForBD(wrAct.get(), appId, adId, null);
    }

    /**
     * 为API广告创建回调
     */
    protected final ADCallback getStatAdCallbackByAPI_Magic() {
        return new AdvProxyByChapterPageV2.StatAdCallback(this.advPos, Adv_Type.api_magic_mobile, this.page, this);
    }

    /**
     * Proxies exist only after initAd has passed its config checks, so a callback set earlier is
     * dropped and must be set again. The same outside callback goes to all four proxies, so it
     * hears results from every network.
     */
    @Override
    public final void setCallback(ADCallback adCallback) {
        if (cb_proxy_tt != null)
            cb_proxy_tt.setAdCallback(adCallback);

        if (cb_proxy_gdt != null)
            cb_proxy_gdt.setAdCallback(adCallback);

        if (cb_proxy_bd != null)
            cb_proxy_bd.setAdCallback(adCallback);

        if (cb_proxy_api_magic_mobile != null)
            cb_proxy_api_magic_mobile.setAdCallback(adCallback);
    }

    /**
     * 设置自定义数据
     */
    protected void setCustomExtra(ADRunnable ar) {
        // entity_hash_code ties the loader to this proxy instance and its accepted style. ad_style
        // is added only when the tag equals this class's own name, so a subclass with another tag
        // sends no style key.
        if (ar != null) {
            Bundle bd = new Bundle();
            bd.putString("entity_hash_code", "hashCode=" + this.hashCode() + ",adStyle=" + accept_ad_style);
            if (AdvProxyByChapterPageV2.class.getSimpleName().equalsIgnoreCase(this.getTAG())) {
                bd.putInt("ad_style", ADStyle.READER_PAGE_HORIZONTAL);
            }
            ar.setExtra(bd);
        }
    }

    /**
     * 忽略广告类型
     */
    protected boolean ignore(AdPosition ap) {
        // initAd consults this only in debug mode. A subclass whose tag differs from this class's
        // name never ignores an entry. Otherwise the first enabled test flag, checked in the order
        // API, GDT, TT, Baidu, keeps only that network's entries. With no flag set, entries of any
        // type other than the four known ones are ignored.
        if (ap == null) {
            return true;
        }
        if (!AdvProxyByChapterPageV2.class.getSimpleName().equalsIgnoreCase(this.getTAG())) {
            return false;
        }
        String org_adv_type_name = ap.getAdv_type_name();
        boolean is_gdt = Adv_Type.gdt.name().equalsIgnoreCase(org_adv_type_name);
        boolean is_tt = Adv_Type.tt.name().equalsIgnoreCase(org_adv_type_name);
        boolean is_bd = Adv_Type.bai_du.name().equalsIgnoreCase(org_adv_type_name);
        boolean is_api_magic = Adv_Type.api_magic_mobile.name().equalsIgnoreCase(org_adv_type_name);

        if (AdConfig2.is_test_api_adv()) {
            return !is_api_magic;
        }

        if (AdConfig2.is_test_gdt_adv()) {
            return !is_gdt;
        }

        if (AdConfig2.is_test_tt_adv()) {
            return !is_tt;
        }

        if (AdConfig2.is_test_baidu_adv()) {
            return !is_bd;
        }

        return !is_gdt && !is_tt && !is_bd && !is_api_magic;

    }

    /**
     * 是否初始化完毕
     */
    public boolean isInit_ed() {
        // True only after initAd built at least one loader; a run that built none leaves it false,
        // so initAd can run again.
        return this.init_ed.get();
    }

    /**
     * 判断是否接受
     */
    private boolean isAccept(AdPosition ap) {
        // For this class and AdvProxyByChapterPageVer, matched by tag, an entry must carry exactly
        // the accepted style. For example, with READER_PAGE_HORIZONTAL accepted, a position of any
        // other style is dropped. Any other tag accepts every non-null position.
        if (ap == null) {
            return false;
        }
        String self_tag1 = AdvProxyByChapterPageV2.class.getSimpleName();
        String self_tag2 = AdvProxyByChapterPageVer.class.getSimpleName();
        if (self_tag1.equalsIgnoreCase(this.getTAG()) || self_tag2.equalsIgnoreCase(this.getTAG())) {
            int as = ap.getAdStyle();
            if (as == accept_ad_style) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * 排序
     */
    protected List<AdPosition> sortLst(List<AdPosition> lst) {
        // Overridable hook. The order returned here becomes the order of the priority groups,
        // because initAd inserts a group when it first meets each pri.
        return AdPositionList.sortLst(lst);
    }

    /**
     * 根据pri分组
     */
    public final void initAd(String from) {

        // Runs once: after a successful build, later calls only log and return. A build that
        // yields no loader leaves init_ed false, so a later call repeats the whole setup.
        if (this.init_ed.get()) {
            String msg = "initAd(1),init_ed=true,will return,from=" + from;
            Logger.e(getTAG(), msg);
            return;
        }

        OOMDebugUtil.addObject(AdvProxyByChapterPageV2.this);

        // load and reload also test advPosLst, so a null here keeps them inert.
        this.advPosLst = getAdvPosLst();
        if (this.advPosLst == null) {
            Logger.e(getTAG(), "initAd(2),advPosLst == null");
            return;
        }

        boolean isDebug = GlobalConfig.isDebugModel();

        List<AdPosition> apLst0 = this.advPosLst.getApLst();

        if (apLst0 == null || apLst0.size() == 0) {
            Logger.e(getTAG(), "initAd(3),apList == null");
            return;
        }

        List<AdPosition> apLst = sortLst(apLst0);

        if (isDebug) {
            Logger.e(getTAG(), "initAd(4),apList.size() sort after size()=" + apLst.size() + ",apList=" + GsonUtil.getGson().toJson(apLst));
        }

        // The debug-only ignore filter runs before the style filter, and both log each dropped
        // entry so a missing ad can be traced.
        List<AdPosition> filterApLst = new ArrayList<>();
        for (AdPosition ap : apLst) {
            if (GlobalConfig.isDebugModel() && ignore(ap)) {
                Logger.e(getTAG(), "initAd(5a),ignore ,ap=" + ap.getAdv_type_name() + ",ap.adId=" + ap.getAdId());
                continue;
            }
            if (!isAccept(ap)) {
                Logger.e(getTAG(), "initAd(5b),not accept, ap=" + ap.getAdv_type_name() + ",ap.adId=" + ap.getAdId() + ",ap.adStyle=" + ap.getAdStyle());
                continue;
            }
            filterApLst.add(ap);
        }

        if (isDebug) {
            Logger.e(getTAG(), "initAd(6),filterApLst.size()=" + filterApLst.size());
        }

        // One proxy per network is created anew on each build. An outside callback set on earlier
        // proxies is not carried over.
        cb_proxy_tt = new SelfAdCallback(this, getStatAdCallbackByTT(), Adv_Type.tt, this.getTAG());
        cb_proxy_gdt = new SelfAdCallback(this, getStatAdCallbackByGdt(), Adv_Type.gdt, this.getTAG());
        cb_proxy_bd = new SelfAdCallback(this, getStatAdCallbackByBD(), Adv_Type.bai_du, this.getTAG());
        cb_proxy_api_magic_mobile = new SelfAdCallback(this, getStatAdCallbackByAPI_Magic(), Adv_Type.api_magic_mobile, this.getTAG());

        int ar_count = 0;

        // Only tt, gdt and bai_du entries create a loader here. An entry of any other type,
        // api_magic_mobile included, leaves ar null and is skipped without counting.
        for (AdPosition ap : filterApLst) {

            String app_id = ap.getAppId();
            String ad_id = ap.getAdId();
            String adv_type_name = ap.getAdv_type_name();
            ADRunnable ar = null;
            int adStyle = ap.getAdStyle();

            if (Adv_Type.tt.name().equalsIgnoreCase(adv_type_name)) {
                Logger.e(getTAG(), "initAd(7),穿山甲,appId=" + app_id + ",ad_id=" + ad_id + ",weight=" + ap.getWeight() + ",pri=" + ap.getPri() + ",ad_type=" + ap.getAdv_type_name() + ",adStyle=" + adStyle);
                ar = createAdByTT(app_id, ad_id);
                if (ar != null) {
                    ar.setCallback(cb_proxy_tt);
                    setCustomExtra(ar);
                }
            } else if (Adv_Type.gdt.name().equalsIgnoreCase(adv_type_name)) {
                Logger.e(getTAG(), "initAd(7),广点通,appId=" + app_id + ",ad_id=" + ad_id + ",weight=" + ap.getWeight() + ",pri=" + ap.getPri() + ",ad_type=" + ap.getAdv_type_name() + ",adStyle=" + adStyle);
                ar = createAdByGdT(app_id, ad_id);
                if (ar != null) {
                    ar.setCallback(cb_proxy_gdt);
                    setCustomExtra(ar);
                }
            } else if (Adv_Type.bai_du.name().equalsIgnoreCase(adv_type_name)) {
                Logger.e(getTAG(), "initAd(7),百度,appId=" + app_id + ",ad_id=" + ad_id + ",weight=" + ap.getWeight() + ",pri=" + ap.getPri() + ",ad_type=" + ap.getAdv_type_name() + ",adStyle=" + adStyle);
                ar = createAdByBD(app_id, ad_id);
                if (ar != null) {
                    ar.setCallback(cb_proxy_bd);
                    setCustomExtra(ar);
                }
            }

            // Loaders are grouped by pri as a string, and the first entry of a pri creates its
            // group. For example, sorted pris 1,1,2 give group "1" with two items and group "2"
            // with one. Only the loader that opens a group is registered with OOMDebugUtil.
            if (ar != null) {

                ar_count += 1;

                String pri = String.valueOf(ap.getPri());

                AdRunnableInfo ari = adRunnableMap.get(pri);
                if (ari != null) {
                    ari.getItemLst().add(new AdvItem(ar, ap));
                } else {
                    List<AdvItem> adLst = new ArrayList<>();
                    adLst.add(new AdvItem(ar, ap));
                    ari = new AdRunnableInfo(pri, adLst);
                    adRunnableMap.put(pri, ari);
                    OOMDebugUtil.addObject(OOMDebugUtil.buildKey(this) + "_" + OOMDebugUtil.buildKey(ar) + "_" + adv_type_name + "_" + ad_id, ar);
                }

            }
        }

        // Shuffles each group so the loader tried first within a priority varies.
        sortMap("initAd");

        // Success needs at least one loader. With none, the map stays empty and load and reload
        // return at once.
        this.init_ed.set(ar_count > 0);

        Logger.e(getTAG(), "initAd(8),adRunnableMap.size()=" + adRunnableMap.size() + ",from=" + from);
    }

    private String getDesc(Object obj) {
        return obj != null ? String.valueOf(obj.hashCode()) : "null";
    }

    /**
     * Status values as used here: 0 idle, 1 loading, 2 presented, 3 every loader failed, 4 failed
     * without retry. Setting 1 always applies and records the id. Any other value applies only
     * when the id matches the recorded one, ignoring case. Example: while id A is loading, a late
     * result for id B cannot change the status.
     */
    private void setLoadStatus(int st, String load_id, String from) {
        Logger.e(getTAG(), "setLoadStatus(),st=" + st + ",from=" + from);
        if (st == 1) {
            this.load_id = load_id;
            this.AB_LOAD_STATUS.set(st);
        } else {
            if (this.load_id != null && this.load_id.equalsIgnoreCase(load_id)) {
                this.AB_LOAD_STATUS.set(st);
            }
        }
    }

    private int getLoadStatus() {
        return this.AB_LOAD_STATUS.get();
    }

    /**
     * An empty id is never treated as loading, so callbacks without an id fall into the repeat
     * branches.
     */
    private boolean checkAdIdIsExists(String adID) {
        if (StringUtil.isEmpty(adID)) {
            return false;
        }
        return AD_ID_LOADING_MAP.containsKey(adID);
    }

    private void removeAdId(String adID) {
        if (StringUtil.isEmpty(adID))
            return;
        this.AD_ID_LOADING_MAP.remove(adID);
    }

    /**
     * 开始请求广告
     *
     * @param next_adv_pos 第几层广告
     */
    private void startRequest(String from, final int next_adv_pos, final String key_pri) {

        // Only one tracked request at a time: while the status is 1, every new start is refused.
        // Callers that chain to another loader reset the status to 0 first.
        if (this.getLoadStatus() == 1) {
            Logger.e(getTAG(), "startRequest(),from=" + from + ",广告加载中, will return");
            return;
        }

        if (StringUtil.isEmpty(key_pri)) {
            Logger.e(getTAG(), "startRequest(),from=" + from + ",key_pri is null");
            return;
        }

        AdRunnableInfo itemInfo = this.adRunnableMap.get(key_pri);

        if (itemInfo == null) {
            Logger.e(getTAG(), "startRequest(),from=" + from + ",info is null");
            return;
        }

        List<AdvItem> itemLst = itemInfo.getItemLst();
        int cur_key_item_size = itemLst != null ? itemLst.size() : 0;
        // The position must lie inside the chosen group; for example, a group of two accepts only
        // 0 and 1.
        if (next_adv_pos < 0 || next_adv_pos >= cur_key_item_size) {
            Logger.e(getTAG(), "startRequest(),from=" + from + ",itemLst.size()=" + cur_key_item_size + ",invalid pos=" + next_adv_pos + ",key=" + key_pri);
            return;
        }
        AdvItem advItem = itemLst.get(next_adv_pos);
        ADRunnable ar = advItem.getAdr();
        String adID = advItem.getAp().getAdId();
        if (ar == null) {
            Logger.e(getTAG(), "startRequest(),from=" + from + ",ar is null");
            return;
        }

        // An id still awaiting its answer is not requested twice, even from another position.
        if (checkAdIdIsExists(adID)) {
            Logger.e(getTAG() + "_StatAdCallback", "startRequest(),from=" + from + ",adID:" + adID + "正在加载中,未返回结果,will return");
            return;
        }

        // Status, start time, current pri, position, type and id are all recorded, and the id is
        // registered as loading, before load() is called. A result delivered to the callbacks
        // therefore finds the request registered.
        REQUEST_INDEX.incrementAndGet();
        String strLoadId = itemLst.get(next_adv_pos).getAp().getAdId();
        setLoadStatus(1, strLoadId, "startRequest()_" + from);
        LAST_LOAD_TIME.set(System.currentTimeMillis());
        this.cur_adv_pos = next_adv_pos;
        this.cur_adv_pri = key_pri;
        this.cur_adv_type = ar.getAdvType();
        this.cur_adv_load_id = adID;
        AD_ID_LOADING_MAP.put(adID, key_pri + "_" + this.cur_adv_pos);

        String msg = "startRequest(" + REQUEST_INDEX.get() + ")"
                + ",adId=" + cur_adv_load_id
                + ",adType=" + this.cur_adv_type.name()
                + ",adPri=" + this.cur_adv_pri
                + ",adPos=(" + this.cur_adv_pos + "/" + (cur_key_item_size - 1) + ")"
                + ",from=" + from;

        Logger.e(getTAG() + "_StatAdCallback", msg);

        ar.load();

    }

    @Override
    public final void load() {
        // Does nothing before a successful config read or when no loader was built; otherwise
        // starts at position 0 of the first group.
        if (this.advPosLst == null || this.adRunnableMap.size() == 0) {
            return;
        }
        startRequest("load()", 0, getFirstKey());
    }

    @Override
    public void destroy() {
        Logger.e(getTAG(), "destroy()");
        // Clears the handed-out key map, then destroys every loader. Each exception is caught so
        // one throwing loader does not stop the rest, and the base class is destroyed last.
        this.mAdMap.clear();
        for (ADRunnable ar : toLst()) {
            if (ar != null) {
                try {
                    ar.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        super.destroy();
    }

    @Override
    public void removeCallBack(ADCallback adCallback) {
        // Passes the callback to the base class and then to each loader's removeCallBack, guarding
        // each call separately.
        super.removeCallBack(adCallback);
        Logger.e(getTAG(), "removeCallBack()");
        for (ADRunnable ar : toLst()) {
            if (ar != null) {
                try {
                    ar.removeCallBack(adCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void removeAll() {
        // Clears the outside callback from the four proxies. It then strips each loader's
        // callbacks and reattaches the proxy for its network, so later results still drive
        // fallback and statistics while nothing reaches the old listener. A loader of any other
        // network is left without a callback.
        super.removeAll();
        Logger.e(getTAG(), "removeAll()");
        if (this.cb_proxy_tt != null) {
            this.cb_proxy_tt.freeAdCallback();
        }

        if (this.cb_proxy_gdt != null) {
            this.cb_proxy_gdt.freeAdCallback();
        }

        if (this.cb_proxy_bd != null) {
            this.cb_proxy_bd.freeAdCallback();
        }

        if (this.cb_proxy_api_magic_mobile != null) {
            this.cb_proxy_api_magic_mobile.freeAdCallback();
        }

        for (ADRunnable ar : toLst()) {
            if (ar != null) {
                try {
                    ar.removeAll();

                    if (Adv_Type.tt == ar.getAdvType()) {
                        ar.setCallback(cb_proxy_tt);
                    } else if (Adv_Type.gdt == ar.getAdvType()) {
                        ar.setCallback(cb_proxy_gdt);
                    } else if (Adv_Type.bai_du == ar.getAdvType()) {
                        ar.setCallback(cb_proxy_bd);
                    } else if (Adv_Type.api_magic_mobile == ar.getAdvType()) {
                        ar.setCallback(cb_proxy_api_magic_mobile);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public Adv_Type getAdvType() {
        // Reports the network of the loader that presented most recently, and none before the
        // first success.
        if (this.ar_last == null) {
            return Adv_Type.none;
        }
        return this.ar_last.getAdvType();
    }

    @Override
    public void show(View view, Object nar) {
        // Routing uses the uuid key stamped by getAdvertEntity rather than ar_last, because
        // ar_last may already point at a newer loader when an older response is shown. Other
        // objects and unknown keys are only logged.
        super.show(view, nar);
        if (!(nar instanceof NativeAdResponse)) {
            Logger.e(getTAG(), "show(),obj=" + nar);
            return;
        }

        NativeAdResponse nativeAd = (NativeAdResponse) nar;
        ADRunnable arLast = mAdMap.get(nativeAd.getUuidKey());

        if (arLast == null) {
            Logger.e(getTAG(), "show(),ar_last is null");
            return;
        }
        Logger.e(getTAG(), "show()");
        arLast.show(view, nar);
    }

    @Override
    public void click(View view, Object obj) {
        super.click(view, obj);
        // Unlike show, click goes to the loader that presented most recently.
        if (this.ar_last == null) {
            Logger.e(getTAG(), "click(),ar_lst is null");
            return;
        }
        Logger.e(getTAG(), "click()");
        this.ar_last.click(view, obj);
    }

    @Override
    public final NativeAdResponse getAdvertEntity(String statId, Map<String, String> transform_pics) {

        // While a request is loading, nothing is returned. If it has run for more than 60000 ms,
        // e.g. started at 1000 and now 62001, the status is reset to 0 and its id cleared so
        // startRequest is not refused. A fresh request then starts from the first group, but the
        // caller still gets null.
        int load_st = getLoadStatus();
        if (load_st == 1) {
            Logger.e(getTAG(), "getAdvertEntity(C),AB_LOAD_STATUS=" + load_st + ",广告加载中...");
            long tm = System.currentTimeMillis();
            // 加载超过一分钟未返回，重置状态后重新请求
            if (LAST_LOAD_TIME.get() > 0 && tm - LAST_LOAD_TIME.get() > 60000L) {
                setLoadStatus(0, cur_adv_load_id, "getAdvertEntity(C)");
                removeAdId(cur_adv_load_id);
                startRequest("getAdvertEntity(C)", 0, getFirstKey());
            }
            return null;
        }

        // Before any loader has presented, a call only starts loading and returns null, so callers
        // must ask again later.
        if (this.ar_last == null) {
            Logger.e(getTAG(), "getAdvertEntity(A),ar_last is null,AB_LOAD_STATUS=" + load_st);
            startRequest("getAdvertEntity(A)", 0, getFirstKey());
            return null;
        }
        NativeAdResponse nar = null;
        // Read before taking an entity, so the log shows the count the loader held when asked.
        int free_ad_size = this.ar_last.getDataSize();
        try {
            nar = this.ar_last.getAdvertEntity(statId, transform_pics);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The key is the producing loader's hashCode, so all responses from one loader share one
        // mAdMap entry.
        if (nar != null) {
            String uuidKey = String.valueOf(ar_last.hashCode());
            nar.setUuidKey(uuidKey);
            mAdMap.put(uuidKey, ar_last);
        }

        Logger.e(getTAG(), "getAdvertEntity(),from=" + statId + ",nar=" + getObjectStr(nar) + ",arLast.advType=" + this.ar_last.getAdvType().name() + ",free_data_size=" + free_ad_size);
        // Reshuffles the groups, then prefetches from position 0 of the first group, which may now
        // be a different loader. The start proceeds because the status is not 1 at this point.
        sortMap("getAdvertEntity(B)");
        //取完数据，还得再触发下一次请求哦
        startRequest("getAdvertEntity(B)", 0, getFirstKey());
        return nar;
    }

    @Override
    public View getAdvertEntityView(View convertView, Object advertObj) {
        // Finds the loader through the uuid key, like show. An exception inside the loader is
        // caught and yields null.
        if (!(advertObj instanceof NativeAdResponse)) {
            Logger.e(getTAG(), "getAdvertEntityView(),obj=" + advertObj);
            return null;
        }

        NativeAdResponse nativeAdResponse = (NativeAdResponse) advertObj;
        ADRunnable arLast = mAdMap.get(nativeAdResponse.getUuidKey());

        if (arLast == null) {
            Logger.e(getTAG(), "getAdvertEntityView(),ar_last is null");
            return null;
        }
        View cardView = null;
        try {
            cardView = arLast.getAdvertEntityView(convertView, advertObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.e(getTAG(), "getAdvertEntityView(),cardView=" + getObjectStr(cardView));
        return cardView;
    }

    @Override
    public void showTj(ShowModel showModel) {
        // Exposure reporting is routed by the response's uuid key; a response without a known key
        // is only logged.
        NativeAdResponse nar = showModel.getNar();
        if (nar == null) {
            Logger.e(getTAG(), "showTj(),nar is null");
            return;
        }

        ADRunnable arLast = mAdMap.get(nar.getUuidKey());

        if (arLast == null) {
            Logger.e(getTAG(), "showTj(),ar_last is null");
            return;
        }
        Logger.e(getTAG(), "showTj(),ar_last=" + arLast.getClass().getSimpleName());
        arLast.showTj(showModel);
    }

    @Override
    public List<ADCallback> getCallBackList() {
        Logger.e(getTAG(), "getCallBackList()");
        // getCallBackList, getExtra, getCfg, getDataSize and resume all follow ar_last. Before the
        // first success they give null or 0, or do nothing.
        if (this.ar_last == null) {
            return null;
        }
        return this.ar_last.getCallBackList();
    }

    @Override
    public void setExtra(Bundle extra) {
        // Gives the same bundle to every loader after the base class, guarding each call
        // separately.
        super.setExtra(extra);
        Logger.e(getTAG(), "setExtra()");
        for (ADRunnable ar : toLst()) {
            if (ar != null) {
                try {
                    ar.setExtra(extra);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public Bundle getExtra() {
        if (this.ar_last == null) {
            return null;
        }
        return this.ar_last.getExtra();
    }

    @Override
    public void reload() {
        // Same guard and start point as load, with a log line when nothing can be reloaded. It is
        // still refused while a request is loading.
        if (this.advPosLst == null
                || this.adRunnableMap.size() == 0) {
            Logger.e(getTAG(), "reload(),advPosLst is null or adRunnableMap.size() == 0, will return");
            return;
        }
        Logger.e(getTAG(), "reload(),start");
        startRequest("reload()", 0, getFirstKey());
    }

    @Override
    public Conf getCfg() {
        if (this.ar_last == null) {
            return null;
        }
        return this.ar_last.getCfg();
    }

    /**
     * 加载策略属性拼装
     *
     * @param advIdIndex 广告循环索引
     * @param adId       广告id
     */
    private Map<String, String> createExtraMap(int advIdIndex, String adId) {

        // id_index carries the 1-based position from getAtIndexByAdId, or -1 when the id is
        // unknown.
        Map<String, String> extraMap = new HashMap<>();
        extraMap.put("id_index", String.valueOf(advIdIndex));
        extraMap.put("adID", adId);
        return extraMap;
    }

    private String getObjectStr(Object obj) {
        // Log helper giving the class simple name and hashCode, or NULL.
        if (obj == null) {
            return "NULL";
        }

        return obj.getClass().getSimpleName() + "_" + obj.hashCode();
    }

    /**
     * Sits between each loader and the outside world. It updates the proxy's loading state,
     * forwards to the statistics callback and the outside callback, and drives fallback to the
     * next loader on failure. The proxy is held weakly, so results arriving after it is gone are
     * only logged.
     */
    private static class SelfAdCallback extends ADCallback {

        private final WeakReference<AdvProxyByChapterPageV2> wr;

        /**
         * st_call_back is the StatAdCallback fixed at construction. adCallback is the outside
         * listener, set through setCallback and cleared by removeAll.
         */
        private ADCallback st_call_back, adCallback;

        private final Adv_Type cur_adv_type;

        private final String CUR_TAG;

        private void setAdCallback(ADCallback adCallback) {
            this.adCallback = adCallback;
        }

        private void freeAdCallback() {
            this.adCallback = null;
        }

        private String getAdvTypeStr() {
            return (this.cur_adv_type == null ? Adv_Type.none : this.cur_adv_type).name();
        }

        private SelfAdCallback(AdvProxyByChapterPageV2 proxy, ADCallback st_call_back, Adv_Type cur_adv_type, String CUR_TAG) {
            this.wr = new WeakReference<>(proxy);
            this.st_call_back = st_call_back;
            this.cur_adv_type = cur_adv_type;
            this.CUR_TAG = CUR_TAG;
        }

        @Override
        public void onAdPresent(PresentModel pm) {
            // A success counts only for an id still registered as loading. The id is removed, the
            // loader with that id becomes ar_last, and the status becomes 2 if it is the current
            // load id. Statistics are sent first, then the outside callback.
            AdvProxyByChapterPageV2 proxyObj = wr.get();
            if (proxyObj == null) {
                Logger.e(this.CUR_TAG, "onAdPresent(" + getAdvTypeStr() + "),proxy is null,will return");
                return;
            }
            String tmpKey = proxyObj.cur_adv_pri;
            int tmpPos = proxyObj.cur_adv_pos;
            String adId = pm.getAdId();
            if (proxyObj.checkAdIdIsExists(adId)) {
                proxyObj.removeAdId(adId);
                if (StringUtil.isNotEmpty(adId)) {
                    ADRunnable ar = proxyObj.getAdRunnableByKey(adId);
                    proxyObj.setArLast(ar, "BBB");
                    proxyObj.setLoadStatus(2, adId, "onAdPresent()");
                }

                Logger.e(this.CUR_TAG, "==============onAdPresent(" + getAdvTypeStr() + ")~开始,adId=" + adId + ",tmpKey=" + tmpKey + ",tmpPos=" + tmpPos);

                if (st_call_back != null && StringUtil.isNotEmpty(adId)) {
                    Logger.e(this.CUR_TAG, "onAdPresent(" + getAdvTypeStr() + "),st_call_back 回调");
                    st_call_back.onAdPresent(pm);
                }

                if (adCallback != null) {
                    Logger.e(this.CUR_TAG, "onAdPresent(" + getAdvTypeStr() + "),adCallback 回调");
                    adCallback.onAdPresent(pm);
                }

                Logger.e(this.CUR_TAG, "============================onAdPresent(" + getAdvTypeStr() + ")~结束,adId=" + adId);
            } else {
                // A repeat success for an id not registered as loading: a TT reading-mode banner
                // may present again, so only the outside callback hears it. Every other repeat is
                // dropped without stats or a state change.
                ADRunnable ar = proxyObj.getAdRunnableByKey(adId);

                if (cur_adv_type == Adv_Type.tt && (ar instanceof BannerForTTReadingMode)) {
                    //穿山甲模板Banner，可反复回调.
                    Logger.e(this.CUR_TAG + "_StatAdCallback", "==============onAdPresent(" + getAdvTypeStr() + ")~穿山甲模板Banner可以重复回调~,will return ,adId=" + adId + ",tmpKey=" + tmpKey + ",tmpPos=" + tmpPos);
                    if (adCallback != null) {
                        Logger.e(this.CUR_TAG, "onAdPresent(" + getAdvTypeStr() + "),adCallback 回调,~穿山甲模板Banner可以重复回调~");
                        adCallback.onAdPresent(pm);
                    }
                } else {
                    Logger.e(this.CUR_TAG + "_StatAdCallback", "==============onAdPresent(" + getAdvTypeStr() + ")~已回调,这是重复回调了,will return ,adId=" + adId + ",tmpKey=" + tmpKey + ",tmpPos=" + tmpPos);
                }

            }
        }

        @Override
        public void onDisLike(PresentModel pm) {
            // Dislikes go to the outside callback first, then to statistics, with no state change.
            if (adCallback != null) {
                Logger.e(this.CUR_TAG, "onDisLike(" + getAdvTypeStr() + "),adCallback 回调");
                adCallback.onDisLike(pm);
            }

            if (st_call_back != null) {
                Logger.e(this.CUR_TAG, "onDisLike(" + getAdvTypeStr() + "),st_call_back 回调");
                st_call_back.onDisLike(pm);
            }
        }

        @Override
        public void onADExposed(PresentModel pm) {
            // Exposure is reported directly with the slot, page and an id map, independent of the
            // loading state.
            AdvProxyByChapterPageV2 proxyObj = wr.get();
            if (proxyObj == null) {
                Logger.e(this.CUR_TAG, "onADExposed(" + getAdvTypeStr() + "),proxy is null,will return");
                return;
            }
            Map<String, String> dataMap = AdStatHelper.createMap(pm.getAdId());
            GuideActivity.reportAdExposure(proxyObj.advPos, pm, proxyObj.page, dataMap);
        }

        @Override
        public void onAdClick(ClickModel cm) {
            // Clicks, and dismissals below, go only to the outside callback.
            Logger.e(this.CUR_TAG, "onAdClick(" + getAdvTypeStr() + ")");
            if (adCallback != null) {
                adCallback.onAdClick(cm);
            }
        }

        @Override
        public void onAdDismissed(DismissModel dm) {
            Logger.e(this.CUR_TAG, "onAdDismissed(" + getAdvTypeStr() + ")");
            if (adCallback != null) {
                adCallback.onAdDismissed(dm);
            }
        }

        @Override
        public void onAdFailed(FailModel fm) {
            String advTypeStr = getAdvTypeStr();
            AdvProxyByChapterPageV2 proxyObj = wr.get();
            if (proxyObj == null) {
                Logger.e(this.CUR_TAG, "onAdFailed(" + advTypeStr + ")_E01,proxy is null,will return");
                return;
            }
            // The current request is captured before anything changes, so the fallback below works
            // from the position that was loading.
            String tmpKey = proxyObj.cur_adv_pri;
            int tmpPos = proxyObj.cur_adv_pos;
            String load_id = proxyObj.cur_adv_load_id;
            Logger.e(this.CUR_TAG, "********************onAdFailed(" + advTypeStr + ")_start,cur_adv_pri=" + tmpKey + ",cur_adv_pos=" + tmpPos + ",msg=" + fm.getMsg());

            try {

                String adId = fm.getAdId();

                // A failure for an id not registered as loading is a repeat and is dropped without
                // statistics.
                if (!proxyObj.checkAdIdIsExists(adId)) {
                    Logger.e(this.CUR_TAG + "_StatAdCallback", "==============onAdFailed(" + getAdvTypeStr() + ")~已回调,这是重复回调了,will return ,adId=" + adId + ",tmpKey=" + tmpKey + ",tmpPos=" + tmpPos);
                    return;
                }

                proxyObj.removeAdId(adId);

                Logger.e(this.CUR_TAG, "onAdFailed(" + advTypeStr + "),remove adID:" + adId);

                // Statistics are sent for every first failure, even when it is not the current
                // request.
                if (this.st_call_back != null) {
                    this.st_call_back.onAdFailed(fm);
                } else {
                    Logger.e(this.CUR_TAG, "onAdFailed(" + getAdvTypeStr() + ")_01," + "cur_adv_pri="
                            + tmpKey + ",st_call_back is null，拉取SDK广告回调 is null");
                }

                // Fallback runs only when the failed id is the one being loaded; a late failure of
                // an older request changes nothing more.
                if (StringUtil.isNotEmpty(load_id) && load_id.equalsIgnoreCase(adId)) {

                    // Example with groups "1"=[A,B] and "2"=[C]: C failing is the last position of
                    // the last group, so the status becomes 3 and the outside callback hears the
                    // failure.
                    if (proxyObj.isLastKey(tmpKey) && proxyObj.isLastPosInKey(tmpPos, tmpKey)) {
                        proxyObj.setLoadStatus(3, fm.getAdId(), "onAdFailed()_已经是最后一个ID");
                        Logger.e(this.CUR_TAG, "****************************************onAdFailed(" + advTypeStr + ")_end,未找到可用的下一个广告ID,开始回调界面");
                        if (adCallback != null) {
                            adCallback.onAdFailed(fm);
                        }
                        return;
                    }

                    // A retry needs network access plus needRetry for this proxy's network, code
                    // and message. Continuing the example: A failing at 0 moves to B at position 1
                    // of "1". B failing at the last position moves to position 0 of "2", which is
                    // C.
                    boolean result = NetworkUtil.isAvailable(SupperApplication.getInstance()) && proxyObj.needRetry(cur_adv_type, fm.getCode(), fm.getMsg());
                    if (result) {
                        int next_adv_pos = 0;
                        String next_adv_key = tmpKey;

                        if (proxyObj.isLastPosInKey(tmpPos, tmpKey)) {
                            next_adv_key = proxyObj.getNextKey(tmpKey);
                            next_adv_pos = 0;
                        } else {
                            next_adv_pos = tmpPos + 1;
                        }

                        // The status is reset to 0 before starting so the loading check does not
                        // refuse the start. If no next group exists, the start returns and the
                        // status stays 0.
                        proxyObj.setLoadStatus(0, adId, "onAdFailed()_加载失败，重置状态");
                        Logger.e(this.CUR_TAG, "onAdFailed(" + advTypeStr + ")_05,开始加载下一个广告ID，next_adv_pos=" + next_adv_pos + ",next_adv_key=" + next_adv_key);
                        proxyObj.startRequest("onAdFailed(" + advTypeStr + ")", next_adv_pos, next_adv_key);

                    } else {

                        Logger.e(this.CUR_TAG, "onAdFailed(" + advTypeStr + ")_06,不是需要处理的类型，开始回调界面,(adCallback==null)=" + (adCallback == null));

                        // Without a retry, the status becomes 4 and the failure goes to the
                        // outside callback.
                        proxyObj.setLoadStatus(4, fm.getAdId(), "onAdFailed()_不需要加载下一个广告ID");
                        if (adCallback != null) {
                            adCallback.onAdFailed(fm);
                        }
                    }

                } else {
                    Logger.e(this.CUR_TAG, "onAdFailed(" + advTypeStr + ")," + "不是当前加载的adID=" + load_id + ",failed_ad_id=" + adId);
                }

            } catch (Exception e) {
                // Any exception during handling is logged and swallowed, so it does not propagate
                // back into the loader's callback call.
                Logger.e(this.CUR_TAG, "onAdFailed(" + advTypeStr + "),解析到FailModel失败");
                e.printStackTrace();
            }

            Logger.e(this.CUR_TAG, "****************************************onAdFailed(" + advTypeStr + ")_end");
        }

    }

    /**
     * 广告统计回调
     */
    public static class StatAdCallback extends ADCallback {

        /**
         * Slot name, network and page are attached to every report this callback sends.
         */
        private final String advPos;

        private final Adv_Type advType;

        private final PageKey page;

        /**
         * Weak reference to the proxy, used for the index lookup and the extra map. Reports stop
         * once the proxy is gone.
         */
        private WeakReference<AdvProxyByChapterPageV2> wrAct;

        /**
         * An empty slot name throws IllegalArgumentException, so a proxy needs a non-empty advPos
         * before initAd builds its callbacks.
         */
        public StatAdCallback(String advPos, Adv_Type advType, PageKey page, AdvProxyByChapterPageV2 act) {
            if (StringUtil.isEmpty(advPos)) {
                throw new IllegalArgumentException("advPos is null,can't be null");
            }
            this.advPos = advPos;
            this.advType = advType;
            this.page = page;
            this.wrAct = new WeakReference<>(act);
        }

        @Override
        public void onAdPresent(PresentModel pm) {
            // Reports a successful SDK request with the 1-based position of the id across all
            // groups. Results with an empty id are not reported.
            AdvProxyByChapterPageV2 proxyObj = wrAct.get();
            if (proxyObj == null) {
                return;
            }
            String adId = pm.getAdId();
            if (StringUtil.isEmpty(adId)) {
                return;
            }

            int advIndex = getAtIndexByAdId(adId);
            Logger.e(this.wrAct.get().getTAG() + "_StatAdCallback", "onAdPresent(" + advType.name() + ")_1,pm.adId=" + pm.getAdId() + ",id_index=" + advIndex + ",advPos=" + this.advPos);
            Map<String, String> extraMap = proxyObj.createExtraMap(advIndex, adId);
            GuideActivity.reportSdkAdRequest(advPos, true, advType, page, extraMap);
        }

        @Override
        public void onDisLike(PresentModel pm) {

        }

        @Override
        public void onAdClick(ClickModel cm) {

        }

        @Override
        public void onAdDismissed(DismissModel dm) {

        }

        @Override
        public void onAdFailed(FailModel fm) {
            AdvProxyByChapterPageV2 proxyObj = wrAct.get();
            if (proxyObj == null) {
                return;
            }
            // A failure report adds errorcode with the full failure message. It also sends a count
            // event whose value joins app name, SDK version, network, id, code and message with
            // underscores.
            String adId = fm.getAdId();

            if (StringUtil.isEmpty(adId)) {
                Logger.e(this.wrAct.get().getTAG(), "onAdFailed(" + advType.name() + ")_3,fm.adId=" + adId + ",advPos=" + this.advPos);
                return;
            }

            int advIndex = getAtIndexByAdId(adId);
            Logger.e(this.wrAct.get().getTAG() + "_StatAdCallback", "onAdFailed(" + advType.name() + ")_4,fm.adId=" + adId + ",id_index=" + advIndex + ",advPos=" + this.advPos);
            Map<String, String> extraMap = proxyObj.createExtraMap(advIndex, adId);

            if (extraMap != null) {
                extraMap.put("errorcode", fm.toFullMsg());
            }
            GuideActivity.reportSdkAdRequest(advPos, false, advType, page, extraMap);
            // 失败信息上报统计
            StatUtil.onEvent("adv_um_fail_key", SupperApplication.getAppName() + "_"
                    + DeviceInfo.getInstance().getSdkVersion() +
                    "_" + fm.getAdvType() + "_" + fm.getAdId() + "_" + fm.getCode() + "_" + fm.getMsg());

        }

        /**
         * Walks all loaders in group order, including the current shuffle, and returns the 1-based
         * index of the first id matching ignoring case, or -1. Example: groups "1"=[A,B], "2"=[C]
         * give 3 for C. Callers check that the proxy is still reachable first.
         */
        private int getAtIndexByAdId(final String adId) {
            List<AdPosition> apLst = this.wrAct.get().toAdvPosLst();
            int idx = -1;
            for (int index = 0; index < apLst.size(); index++) {
                AdPosition ap = apLst.get(index);
                String itemAdId = ap.getAdId();
                if (adId.equalsIgnoreCase(itemAdId)) {
                    idx = index + 1;
                    break;
                }
            }
            return idx;
        }

    }

    /**
     * Walks to the final key in insertion order. A null or unknown key, or an empty map, gives
     * false.
     */
    private boolean isLastKey(String curKey) {
        String lastKey = null;
        Iterator<String> it = this.adRunnableMap.keySet().iterator();
        while (it.hasNext()) {
            lastKey = it.next();
        }
        if (curKey != null && curKey.equalsIgnoreCase(lastKey)) {
            return true;
        }
        return false;
    }

    /**
     * Null when nothing was built; startRequest rejects that as an empty key.
     */
    private String getFirstKey() {
        if (this.adRunnableMap.size() == 0) {
            return null;
        }
        List<String> keyLst = new ArrayList<>(this.adRunnableMap.keySet());
        return keyLst.get(0);
    }

    /**
     * Returns the key after curKey in insertion order, matched ignoring case, or null when curKey
     * is last or absent.
     */
    private String getNextKey(String curKey) {

        List<String> keyLst = new ArrayList<>(this.adRunnableMap.keySet());
        int idx = -1;

        for (int i = 0; i < keyLst.size(); i++) {
            if (keyLst.get(i).equalsIgnoreCase(curKey)) {
                idx = i;
                break;
            }
        }

        if (idx != -1) {
            if (idx + 1 <= keyLst.size() - 1) {
                return keyLst.get(idx + 1);
            }
        }

        return null;
    }

    /**
     * True when pos is at or past the group's last index, or the group has no items; for example,
     * a group of size 2 gives true for pos 1. The key must name an existing group.
     */
    private boolean isLastPosInKey(int pos, String key) {
        AdRunnableInfo info = this.getAdInfo(key);
        List<AdvItem> itemLst = info.getItemLst();
        return itemLst == null || itemLst.size() == 0 || (pos >= itemLst.size() - 1);
    }

    private ADRunnable getAdRunnableByKey(String key, int pos) {
        AdRunnableInfo info = this.getAdInfo(key);
        List<AdvItem> itemLst = info.getItemLst();

        if (itemLst == null || itemLst.size() == 0) {
            return null;
        }

        AdvItem advItem = itemLst.get(pos);

        return advItem.getAdr();
    }

    /**
     * 根据广告ID找到广告请求对象
     */
    private ADRunnable getAdRunnableByKey(String adId) {
        // Returns the loader of the first item, in group order, whose position carries this id
        // ignoring case; null for a null id or no match.
        List<AdvItem> advLst = toAdvItemLst();
        if (advLst == null || advLst.size() == 0) {
            return null;
        }

        for (AdvItem ai : advLst) {

            if (ai == null) {
                continue;
            }

            AdPosition ap = ai.getAp();
            if (ap == null) {
                continue;
            }

            String item_ad_id = ap.getAdId();

            if (adId != null && adId.equalsIgnoreCase(item_ad_id)) {
                return ai.getAdr();
            }
        }

        return null;
    }

    private AdRunnableInfo getAdInfo(String key) {
        return this.adRunnableMap.get(key);
    }

    /**
     * This and the two methods below flatten the groups in key order, keeping each group's current
     * order.
     */
    private List<ADRunnable> toLst() {
        List<ADRunnable> lst = new ArrayList<>();
        for (String key : this.adRunnableMap.keySet()) {
            AdRunnableInfo info = this.getAdInfo(key);
            List<AdvItem> itemLst = info.getItemLst();
            if (itemLst != null && itemLst.size() > 0) {
                for (AdvItem ai : itemLst) {
                    lst.add(ai.getAdr());
                }
            }
        }
        return lst;
    }

    private List<AdPosition> toAdvPosLst() {
        List<AdPosition> lst = new ArrayList<>();
        for (String key : this.adRunnableMap.keySet()) {
            AdRunnableInfo info = this.getAdInfo(key);
            List<AdvItem> itemLst = info.getItemLst();
            if (itemLst != null && itemLst.size() > 0) {
                for (AdvItem ai : itemLst) {
                    lst.add(ai.getAp());
                }
            }
        }
        return lst;
    }

    private List<AdvItem> toAdvItemLst() {
        List<AdvItem> lst = new ArrayList<>();
        for (String key : this.adRunnableMap.keySet()) {
            AdRunnableInfo info = this.getAdInfo(key);
            List<AdvItem> itemLst = info.getItemLst();
            if (itemLst != null && itemLst.size() > 0) {
                lst.addAll(itemLst);
            }
        }
        return lst;
    }

    /**
     * Shuffles every group of more than one item in place while keeping the order of the groups.
     * In debug mode each group's new order is logged.
     */
    private void sortMap(String from) {
        if (this.adRunnableMap.size() == 0) {
            Logger.e(this.getTAG(), "sortMap(" + from + ")");
            return;
        }
        for (String key : this.adRunnableMap.keySet()) {
            AdRunnableInfo ari = this.getAdInfo(key);
            List<AdvItem> adLst = ari.getItemLst();
            if (adLst != null && adLst.size() != 0) {
                if (adLst.size() > 1) {
                    Collections.shuffle(adLst);
                }
                if (GlobalConfig.isDebugModel()) {
                    StringBuilder logInfo = new StringBuilder();
                    logInfo.append("[");
                    for (int i = 0; i < adLst.size(); i++) {
                        AdvItem ai = adLst.get(i);
                        logInfo.append("ap.adId=" + ai.getAp().getAdId() + ",ap.advType=" + ai.getAp().getAdv_type_name() + ",ap.pri=" + ai.getAp().getPri() + ",ar.hashCode=" + ai.getAdr().hashCode());
                        if (i != adLst.size() - 1) {
                            logInfo.append("|");
                        }
                    }
                    logInfo.append("]");
                    Logger.e(this.getTAG(), "sortMap(" + from + "),k=" + key + ",adLst.size()=" + adLst.size() + ",msg=" + logInfo.toString());
                }
            } else {
                Logger.e(this.getTAG(), "sortMap(" + from + "),adLst is null");
            }
        }
    }

    /**
     * Exposes the loader behind a handed-out response, keyed as set in getAdvertEntity.
     */
    public ADRunnable getAdRunnableByNarUUID(String uuidKey) {
        return mAdMap.get(uuidKey);
    }

    @Override
    public int getDataSize() {
        return this.ar_last == null ? 0 : this.ar_last.getDataSize();
    }

    @Override
    public void resume(Object obj) {
        // Only the loader that presented most recently receives the resume.
        if (this.ar_last != null) {
            this.ar_last.resume(obj);
        }
    }

    /**
     * Package-level read of the pri of the request last started.
     */
    String getCur_adv_pri() {
        return cur_adv_pri;
    }

    public int getAccept_ad_style() {
        return accept_ad_style;
    }
}
