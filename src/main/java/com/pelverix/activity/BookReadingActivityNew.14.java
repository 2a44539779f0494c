package com.pelverix.activity;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.core.sdk.core.EventTarget;
import com.core.sdk.core.Logger;
import com.pelverix.R;
import com.pelverix.adapter.FontThemeAdapter;
import com.pelverix.adt.ReaderPageForSelf;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.ReaderEventListener;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.ThemeManager;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.model.AdvStateConfig;
import com.pelverix.model.AdvSwitch;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.OperateAd;
import com.pelverix.task.LoadAdvertSelfTask;
import com.pelverix.task.AdvStateTask;
import com.pelverix.util.UserManager;
import com.yq.adt.ADCallback;
import com.yq.adt.ADRunnable;
import com.yq.adt.Adv_Type;
import com.yq.adt.NativeAdResponse;
import com.yq.adt.impl.ClickModel;
import com.yq.adt.impl.DismissModel;
import com.yq.adt.impl.FailModel;
import com.yq.adt.impl.PresentModel;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import ad.model.AdConfig;

import app.download.BuyChapterForAdvTask;

import kit.DateUtil2;
import kit.GsonUtil;
import kit.NetworkUtil;
import kit.ToastUtil;

import state.LoadStatus;

import permission.PermissionCallback;
import permission.PermissionManager;

import pub.devrel.easypermissions.EasyPermissions;

import roboguice.inject.InjectView;

import app.stat.StatAction;
import app.stat.StatRecord;

import analytics.AdStatHelper;

/**
 * 
 * 阅读主界面
 *
 */
public class BookReadingActivityNew extends R2cActivity implements android.view.View.OnClickListener,AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ReaderEventListener, ReaderCallback, EasyPermissions.PermissionCallbacks, app.reader.ChapterCallbackHub {
	
	public static final String TAG = BookReadingActivityNew.class.getSimpleName();

	public static final EventTarget LOGGER = new EventTarget(BookReadingActivityNew.class.getName());

	@InjectView(R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;

	@InjectView(R.id.act_book_reading_progress_loading)
	View loadingView;

    @InjectView(R.id.layout_reader_style_seekbar_day)
    SeekBar daySeekBar2;

    FontThemeAdapter fontThemeAdapter;

    @InjectView(R.id.layout_reader_style_more_setting)
    TextView moreSettingView;

	@InjectView(R.id.layout_reader_bottom_menu_more_iv)
	View bottomMenuMoreIv;

	@InjectView(R.id.layout_reader_bottom_menu_comments)
	View commentsView;

	@InjectView(R.id.layout_reader_bottom_menu_night)
	View nightView;

	/**
	 * Static, so the static colour and drawable helpers can read the current theme without an
	 * activity instance.
	 */
	private volatile static ReaderStyle readerHelper=null;
    static volatile List<OperateAd> advertConfigList =null;

	@InjectView(R.id.layout_reader_bottom_vip_advert)
	View vipAdvertView;

	@InjectView(R.id.act_book_reading_self_banner_layout)
	ViewGroup selfBannerLayout;

	@InjectView(R.id.act_book_reading_open_box_iv)
    ImageView openBoxImage;

	public final AtomicLong activeTime;

	@InjectView(R.id.layout_reader_bottom_menu_top_left_layout)
	View bottomMenuTopLeftLayout;

	@InjectView(R.id.act_book_reading_gdt_banner_close_iv_layout)
	ViewGroup gdtBannerCloseLayout;

	@InjectView(R.id.act_book_reading_gdt_banner_group)
	RelativeLayout gdtBannerGroup;

	@InjectView(R.id.act_book_reading_gdt_banner_default_layout)
	View gdtBannerDefaultLayout;

    private class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // The battery level comes from the "level" extra of the sticky battery broadcast.
                int level = intent.getExtras().getInt("level");
                batteryView.setPower(level);
            }
        }

    }

    @InjectView(R.id.act_book_reading_bottom_info)
    ViewGroup bottomInfoLayout;

    @InjectView(R.id.layout_reader_advert_tmp_1_tmp_two)
    View  advertTmpView;

    ADRunnable adRunnable;
    NativeAdResponse nativeAd;

    /**
     * The outer try makes sure reportBottomAdClick runs even when building the stat record fails.
     */
    private void reportBannerClick(ClickModel clickModel) {
        try {
            // Kept as the text "null" when the current page or chapter cannot be read.
            String chapterId = "null";
            try {
                chapterId = readerView.getCurPageInfo().getChapterId();
            } catch (Exception e) {
                e.printStackTrace();
            }

            StatRecord sr = buildActionLog(StatAction.click, null, "广告");
            sr.addParamForAction("chapter_id", chapterId);
            sr.addParamForAction("position", "阅读底部banner");
            sr.addParamForAction("adID", clickModel.getAdId());
            sr.addParamForAction("source", GuideActivity.getAdTypeLabel(Adv_Type.valueOf(clickModel.getAdvType())));
            try {
                if (selfBannerLayout != null) {
                    Object tagObj = selfBannerLayout.getTag();
                    // The self-banner tag is attached only when it holds an OperateAd.
                    if (tagObj instanceof OperateAd) {
                        sr.addParamForAction("config", (OperateAd) tagObj);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            AdStatHelper.addToDB(sr);

            if (GlobalConfig.isDebugModel()) {
                Logger.e("ABCDEF123", TAG + "->all_upload_tj_banner_click(),adv_type=" + clickModel.getAdvType() + ",sr=" + GsonUtil.getGson().toJson(sr));
            }

            if (adList != null && adList.size() > 0) {
                MainActivity.reportAdEvent(StatAction.click, "ReadBanner", adList.get(0).getLand());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        reportBottomAdClick(clickModel);
    }
    
    private final AtomicBoolean adLoadEnabled;

    final String[] adLogTags;

    /**
     * visablecode 1 starts the load chain. Any other value only refreshes visibility, and is
     * skipped while a load is running so the result of that load is not overwritten.
     */
    private void loadAdvertConfig(int visablecode) {
        if (!GuideActivity.hasNoPermissions() && (!BuyChapterForAdvTask.checkGuide())) {
            return;
        }
        if (!AdvSwitch.adv_is_opened()) {
            return;
        }
        if (visablecode == 1) {
            vipAdvertView.setOnClickListener(this);
        }

        adLoadEnabled.set(UserManager.isAdLoadEnabled());

        if (!checkAdvertEnabled("all_load_advert_config()")) {
            closeAllBanners("all_load_advert_config(" + visablecode + ")");
            return;
        }

        if (visablecode == 1) {
            showSdkAdvertStep1("all_load_advert_config(" + visablecode + ")");
        } else {
            if (getLoadStatus2() == LoadStatus.LOADING || advIndex == 1) {

            } else {
                applyBannerVisibility(0, "all_load_advert_config(" + visablecode + ")");
            }
        }



    }

    private final AtomicInteger adIndex;

    private final AtomicInteger bannerDismissFlag;

    private final AtomicBoolean hasBannerAdvert;

    /**
     * adIndex -1 means not yet decided. The first call settles it to 1 if the banner was
     * dismissed, or 2 if adverts are enabled, and leaves it at -1 otherwise. Any positive value
     * counts as showable, and 0 or below does not.
     */
    public final  boolean canShowBanner(){
        int idx = adIndex.get();
        if(idx==-1){
            if (bannerDismissFlag.get() == 1) {
                adIndex.set(1);
                return true;
            }
            boolean able = checkAdvertEnabled("is_show_banner_view");
            if (able) {
                adIndex.set(2);
                return true;
            }
        }
        return !(idx<=0);
    }

    /**
     * Has a side effect: every path stores its result in hasBannerAdvert, which
     * applyBannerVisibility and showSdkAdvertStep4 read later. The dismiss flag and the user check
     * come first, so they override everything else.
     */
    public final boolean checkAdvertEnabled(String fromFnName) {
        if (bannerDismissFlag.get() == 1) {
            hasBannerAdvert.set(false);
            return false;
        }
        if (!UserManager.isAdAllowedForUser()) {
            hasBannerAdvert.set(false);
            return false;
        }
        // When the local check says no, the server advert state can still switch adverts on. This
        // fallback is skipped once an advert has been clicked.
        boolean able = checkNeedShowAdvert();
        if (!able) {
            if (adClicked.get()) {
                able = false;
            } else {
                AdvStateConfig adConfig = AdvStateTask.getAdvState();
                int fromType = adConfig.getFromType();
                able = adConfig.isNeedShowAdv();
                if (!able) {
                    // Bit 2 of fromType forces adverts on even when isNeedShowAdv is false.
                    able = (fromType & 2) == 2;
                }
            }
        }
        hasBannerAdvert.set(able);
        return able;
    }

    /**
     * When the permission gate applies, step 2 runs only from onGranted. On denial the banner flow
     * stops after the toast.
     */
    private void showSdkAdvertStep1(String from){
    	com.core.sdk.core.Logger.e("TAG_FOR_BANNER","show_sdk_advert_step_1(),from="+from);
    	final String tag="show_sdk_advert_step_1("+from+")";
		if (!GuideActivity.hasNoPermissions() && (!BuyChapterForAdvTask.checkGuide())) {
            PermissionManager.getInstance().requestPermissions(this, GuideActivity.requiredPermissions, new PermissionCallback() {
                @Override
                public void onGranted() {
                     showSdkAdvertStep2(tag+"_onGranted()");
                }

                @Override
                public void onDenied(String s) {
                    ToastUtil.show(SupperApplication.getInstance(),"请允许授权SD卡读取权限");
                }
            });
			return;
		}
	    showSdkAdvertStep2(tag);
    }

	public void startOpenVip(Activity fromAct,String from) {
		Intent intent = OpenVipActivity.createSingleBuyIntent(fromAct,from);
		startActivityForResult(intent, 41394);
	}

	/**
	 * visablecode 0 shows the banner only when adClosed is set, -1 hides it, and 1 shows it. No
	 * banner advert, or an advert type of none, hides it whatever the code.
	 */
	private void applyBannerVisibility(int visablecode, String from) {
		if (!hasBannerAdvert.get()) {
			updateBannerLayoutVisible2(View.GONE, "2_" + from);
			return;
		}
		if (bannerAdvType == Adv_Type.none) {
			updateBannerLayoutVisible2(View.GONE, "3_" + from);
			return;
		}
		if (visablecode == 0) {
			if (adClosed.get()) {
				updateBannerLayoutVisible2(View.VISIBLE, "4_" + from);
			} else {
				updateBannerLayoutVisible2(View.GONE, "5_" + from);
			}
		} else if (visablecode == -1) {
			updateBannerLayoutVisible2(View.GONE, "6_" + from);
		} else if (visablecode == 1) {
			updateBannerLayoutVisible2(View.VISIBLE, "7_" + from);
		}
	}

    /**
     * Shows the close button only for a visible, laid-out container whose default layout is
     * hidden. A height of 0 means layout has not run yet.
     */
    private void updateBannerContainerVisibility() {
        View bannerContainer = null;
        if (gdtBannerGroup != null) {
            bannerContainer = (View) gdtBannerGroup.getParent();
        }
        if (bannerContainer == null || bannerContainer.getVisibility() != View.VISIBLE || bannerContainer.getHeight() <= 0) {
            gdtBannerCloseLayout.setVisibility(View.GONE);
            return;
        }
        if (gdtBannerDefaultLayout.getVisibility() == View.VISIBLE) {
            gdtBannerCloseLayout.setVisibility(View.GONE);
        } else {
            gdtBannerCloseLayout.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * On an advert page the whole bottom banner container is hidden, so two adverts never show at
	 * once.
	 */
	private void updateBannerLayoutVisible2(int visablecode,String from){
		PageInfo pgInfo = readerView != null ? readerView.getCurPageInfo() : null;
		if (pgInfo != null && pgInfo.isAdvertPage()) {
			View bannerContainer = (View) gdtBannerGroup.getParent();
			bannerContainer.setVisibility(View.GONE);
			updateBannerContainerVisibility();
			Logger.e("TAG_FOR_BANNER", "updateBannerLayoutVisible(),当前页为广告页，不显示底部的任何广告");
			return;
		}
		boolean b = checkAdvertEnabled("updateBannerLayoutVisible()_" + from);
		String oldVisibility = visablecode == View.VISIBLE ? "VISIBLE" : "GONE";
		String newVisibility = b ? "VISIBLE" : "GONE";
		String str_tmp ="";
		Adv_Type bannerType = getBannerAdvType();
		if(gdtBannerGroup!=null&&gdtBannerDefaultLayout!=null){
            // A dismissed banner (flag 1) still takes this branch and sets adIndex 3, but it keeps
            // the third-party group and the default layout hidden.
            boolean isReadAdv = bannerDismissFlag.get() == 1;
			if(b || isReadAdv){
				adIndex.set(3);
				if(bannerAdvType==Adv_Type.none || isReadAdv){
					str_tmp ="A_1";
					gdtBannerGroup.setVisibility(View.GONE);
					gdtBannerDefaultLayout.setVisibility(View.GONE);
				}else {
					str_tmp ="B_1";
					gdtBannerGroup.setVisibility(b ? View.VISIBLE : View.GONE);
					gdtBannerDefaultLayout.setVisibility(View.GONE);
				}
                if (bannerType == Adv_Type.self) {
                    selfBannerLayout.setVisibility(View.VISIBLE);
                } else {
                    selfBannerLayout.setVisibility(View.GONE);
                }
                // The container is shown only when one of its three children is visible, so an
                // empty strip never takes space.
                View bannerContainer = (View) gdtBannerGroup.getParent();
                if (gdtBannerGroup.getVisibility() == View.VISIBLE || gdtBannerDefaultLayout.getVisibility() == View.VISIBLE || selfBannerLayout.getVisibility() == View.VISIBLE) {
                    bannerContainer.setVisibility(View.VISIBLE);
                } else {
                    bannerContainer.setVisibility(View.GONE);
                }
                
			}else {
				str_tmp ="C_1";
				adIndex.set(0);
				((View)gdtBannerGroup.getParent()).setVisibility(View.GONE);
			}
			
		}
        // Called after the container visibility is set, because the close button depends on the
        // container's visibility and height.
        updateBannerContainerVisibility();

        Logger.e("TAG_FOR_BANNER", "updateBannerLayoutVisible(),need_show_adv="+b+",oldVisibility="+oldVisibility+",newVisibility="+newVisibility+",from="+from+",str_tmp="+str_tmp+",bannerType="+bannerType.name());
	}

    /**
     * Night mode is checked first and overrides the theme. Without a readerHelper the theme id "1"
     * is used.
     */
    public static int getAdvertBgColor() {
        if (ReaderStyle.isNightMode()) {
            return Color.parseColor("#FF414141");
        }
        String bgId = "1";
        if (readerHelper != null) {
            bgId = readerHelper.getThemeId();
        }
        String themeId = ThemeManager.getTheme(bgId).getId();
        if ("8".equalsIgnoreCase(themeId)) {
            return Color.parseColor("#EAE6CA");
        } else if ("53".equalsIgnoreCase(themeId)) {
            return Color.parseColor("#EDD9B9");
        } else if ("52".equalsIgnoreCase(themeId)) {
            return Color.parseColor("#ABC4AE");
        }
        return Color.parseColor("#F9F3E2");
    }

    public static int getAdvertBgDrawable() {
        if (ReaderStyle.isNightMode()) {
            return R.drawable.sh_qu_advert_0;
        }
        String bgId = "1";
        if (readerHelper != null) {
            bgId = readerHelper.getThemeId();
        }
        String themeId = ThemeManager.getTheme(bgId).getId();
        if ("8".equalsIgnoreCase(themeId)) {
            return R.drawable.sh_qu_advert_2;
        } else if ("53".equalsIgnoreCase(themeId)) {
            return R.drawable.sh_qu_advert_3;
        } else if ("52".equalsIgnoreCase(themeId) || "102".equals(themeId)) {
            return R.drawable.sh_qu_advert_4;
        }
        return R.drawable.sh_qu_advert_1;
    }

    public static int getAdvertBgDrawableV2() {
        if (ReaderStyle.isNightMode()) {
            return R.drawable.sh_qu_advert_0_v2;
        }
        String bgId = "1";
        if (readerHelper != null) {
            bgId = readerHelper.getThemeId();
        }
        String themeId = ThemeManager.getTheme(bgId).getId();
        if ("8".equalsIgnoreCase(themeId)) {
            return R.drawable.sh_qu_advert_2_v2;
        } else if ("53".equalsIgnoreCase(themeId)) {
            return R.drawable.sh_qu_advert_3_v2;
        } else if ("52".equalsIgnoreCase(themeId) || "102".equals(themeId)) {
            return R.drawable.sh_qu_advert_4_v2;
        }
        return R.drawable.sh_qu_advert_1_v2;
    }

    public static int getAdvCardBgColor() {
        if (ReaderStyle.isNightMode()) {
            return Color.parseColor("#525151");
        }
        String bgId = "1";
        if (readerHelper != null) {
            bgId = readerHelper.getThemeId();
        }
        String themeId = ThemeManager.getTheme(bgId).getId();
        Logger.d(TAG, "getAdvForCardBgColor(),themeId=" + themeId);
        if ("8".equalsIgnoreCase(themeId)) {
            return Color.WHITE;
        } else if ("53".equalsIgnoreCase(themeId)) {
            return Color.parseColor("#E9E0CD");
        } else if ("52".equalsIgnoreCase(themeId) || "102".equals(themeId)) {
            return Color.parseColor("#CAD5CC");
        }
        return Color.parseColor("#EEEBD9");
    }



    /**
     * Keeps adverts whose fire..expire window, inclusive at both ends, contains now and which
     * checkAdvCanShow does not reject. tmpTotal is a running weight sum over kept items only. If
     * one date fails to parse, the loop stops and the items kept so far are returned. Never
     * returns null.
     */
    public static List<OperateAd> filterValidSelfAdverts(List<OperateAd> src, String firstChar, int bannerType) {
        List<OperateAd> destList = new ArrayList<OperateAd>();
        if (src == null || src.size() == 0) {
            return destList;
        }
        try {
            int tmpTotal = 0;
            for (OperateAd itm : src) {
                long fire = DateUtil2.getMillonsByDateStr(itm.getFire(), "yyyy-MM-dd HH:mm:ss");
                long expire = DateUtil2.getMillonsByDateStr(itm.getExpire(), "yyyy-MM-dd HH:mm:ss");
                long now = System.currentTimeMillis();
                if (now >= fire && now <= expire) {
                    // The label passed in is firstChar + ":" + the advert name.
                    if (!ReaderPageForSelf.checkAdvCanShow(itm.getId(), Adv_Type.self, firstChar + ":" + itm.getName(), bannerType)) {
                        tmpTotal += itm.getWeight();
                        itm.setTmpTotal(tmpTotal);
                        destList.add(itm);
                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return destList;
    }

    /**
     * Picks one advert at random in proportion to its weight. Each item's tmpTotal becomes the
     * running sum, and the draw falls in 1..total. The first item whose running sum reaches the
     * draw wins. Weights 30, 50, 20 give sums 30, 80, 100, so a draw of 31..80 picks the second
     * item. The total weight must be positive, because Random.nextInt rejects 0. The winner also
     * records the full total.
     */
    public static OperateAd pickWeightedAdvert(List<OperateAd> source) {
        int size = source.size();
        if (size == 0) {
            return null;
        }
        int tmpTotal = 0;
        for (OperateAd itm : source) {
            tmpTotal += itm.getWeight();
            itm.setTmpTotal(tmpTotal);
        }
        // The +1 shifts the range from 0..total-1 to 1..total, so a draw equal to an item's
        // running sum selects that item.
        int index2 = new Random().nextInt(tmpTotal) + 1;
        OperateAd lastItm = null;
        for (int i = 0; i < size; i++) {
            OperateAd tmp = source.get(i);
            if (tmp.getTmpTotal() >= index2) {
                lastItm = tmp;
                break;
            }
        }
        if (lastItm != null) {
            lastItm.setTmpAllTotal(tmpTotal);
        }
        return lastItm;
    }

    /**
     * The draw is 1..100, so a value of 0 never hits, 100 always hits, and 30 hits about 30% of
     * the time.
     */
    public static boolean isPercentHit(int percentValue) {
        int randInt = new Random().nextInt(100) + 1;
        int a = percentValue;
        int b = randInt;
        return a >= b;
    }

    /**
     * Weights are read as percentages of 100, and what the weights leave over decides whether
     * anything shows. Weights totalling 70 leave 30, and the advert is blocked when 30 is below
     * GuideActivity.randomPercent(100). A total of 100 or more leaves 0. A null or empty list, or
     * any exception, returns true.
     */
    public static boolean isAdAllowedByQuota(List<OperateAd> advertList) {
        boolean showed = true;
        if (advertList != null && advertList.size() > 0) {
            try {
                OperateAd relaSelf = pickWeightedAdvert(advertList);
                if (relaSelf != null) {
                    int leftVal = 100 - relaSelf.getTmpAllTotal();
                    int canShowVal = GuideActivity.randomPercent(100);
                    // A negative remainder, from weights over 100, is clamped to 0 before the
                    // comparison.
                    if (Math.max(0, leftVal) < canShowVal) {
                        showed = false;
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return showed;
    }

    /**
     * advIndex 1 means the self-advert load is running, so the call returns. advIndex 2 means the
     * load has finished, so the call goes straight to step 3.
     */
    private void showSdkAdvertStep2(String from) {
		if(advIndex==1){
			Logger.e("TAG_FOR_BANNER", "show_sdk_advert_step_2(),selfAdvertIsLoaded_status=1");
			return ;
		}

		if(advIndex==2){
			showSdkAdvertStep3(from+"_AAA");
			return ;
		}
		gdtBannerCloseLayout.setOnClickListener(this);
		gdtBannerDefaultLayout.setOnClickListener(this);
    	selfBannerLayout.setOnClickListener(this);

		// Set before the task starts so that a second call during the load does not start another
		// one.
		advIndex = 1;
        new LoadAdvertSelfTask(BookReadingActivityNew.this) {
    		
    		protected void handleSuccess(Void t) throws Exception {
    			super.onSuccess(t);
    			// Only the first valid advert is handed to loadBannerAd. The rest stay in adList
    			// for the click report.
    			adList.clear();
				List<OperateAd> resultLst = this.getBannerList();
    			int listSize = 0;
    			if(resultLst!=null){
    				listSize = resultLst.size();
    			}
    			List<OperateAd> validList = filterValidSelfAdverts(resultLst,"底部Banner:show_sdk_advert_step_2()",2);
    			int validSize = 0;
    			if(validList!=null){
    				validSize = validList.size();
    			}
    			Logger.e("TAG_FOR_BANNER", "show_sdk_advert_step_2(),resultLst.size()="+listSize+",valid_size="+validSize);
    			if(validSize>0){
    				adList.addAll(validList);
    				if(adList.size()>0){
    					loadBannerAd(adList.get(0));
    				}
    			}
    		}
    		
        	@Override
        	protected void onSuccess(Void t) throws Exception{
        		handleSuccess(t);
        	}
        	
        	@Override
        	protected void onFinally() throws RuntimeException {
        		super.onFinally();
        		advIndex = 2;
        		showSdkAdvertStep3(from+"_BBB");
        	}
        }.execute();
    }
    

    /**
     * Prefers the type resolved from the native response, then the runnable's type. Falls back to
     * bannerAdvType only when no runnable exists.
     */
    private Adv_Type getBannerAdvType(){
        if(adRunnable==null){
            return bannerAdvType;
        }
        if(this.nativeAd!=null){
            return  resolveAdvType(adRunnable, this.nativeAd);
        }
        return adRunnable.getAdvType();
    }

    /**
     * Reloads only third-party banners whose last load failed. Returns whether a reload was
     * started.
     */
    private boolean reloadBannerOnLoadFailed2(){
        if(adRunnable!=null&&isThirdPartyBanner()){
            if(getLoadStatus2()==LoadStatus.FAIL){
                adRunnable.reload();
                Logger.e("TAG_FOR_BANNER", "reloadBannerOnLoadFailed(1),banner_type="+getBannerAdvType());
                return true;
            }
        }
        return false;
    }

	private boolean isThirdPartyBanner() {
		Adv_Type advType = getBannerAdvType();
		if (advType == null) {
			return false;
		}
		return advType != Adv_Type.none && advType != Adv_Type.self;
	}

	private boolean isSelfBanner() {
		Adv_Type advType = getBannerAdvType();
		return advType != null && advType == Adv_Type.self;
	}

	private boolean isNoBanner() {
		Adv_Type advType = getBannerAdvType();
		return advType == null || advType == Adv_Type.none;
	}

    /**
     * The checks run in order: flag, network, config, banner entry. Returns true only when
     * showSdkAdvertBanner was called.
     */
    private boolean showSdkAdvertStep4() {
        if (!hasBannerAdvert.get()) {
            Logger.e("TAG_FOR_BANNER", "show_sdk_advert_step_4(),ab_has_banner_advert.get()=false,will return");
            return false;
        }
        if (!NetworkUtil.isAvailable(this)) {
            Logger.e("TAG_FOR_BANNER", "show_sdk_advert_step_4(),无网络");
            return false;
        }
        AdConfig apr = UserManager.getAdConfig();
        if (apr == null) {
            Logger.e("TAG_FOR_BANNER", "show_sdk_advert_step_4(),apr is null");
            return false;
        }
        Object ap_banner = apr.getBanner();
        if (ap_banner == null) {
            Logger.e("TAG_FOR_BANNER", "show_sdk_advert_step_4(),ap_banner is null");
            return false;
        }
        Logger.e("TAG_FOR_BANNER", "show_sdk_advert_step_4(),adv_banner_type=" + bannerAdvType.name());
        showSdkAdvertBanner();
        return true;
    }

	private volatile Adv_Type bannerAdvType;

	private int advIndex;

    private final List<OperateAd> adList;

    private final AtomicBoolean adClicked;
    private final AtomicBoolean adClosed;

    private class ChapterMiddleAdCallback extends ADCallback {

        @Override
		public void onAdDismissed(DismissModel dismissModel) {

		}

        @Override
		public void onAdClick(ClickModel clickModel) {
            reportMiddleAdClick(clickModel);
        }

        @Override
        public void onAdPresent(PresentModel presentModel) {

        }

        @Override
		public void onAdFailed(FailModel failModel) {

		}

		@Override
		public void onDisLike(PresentModel presentModel) {
			com.core.sdk.core.Logger.e("ALL_UPLOAD_TJ_CHAPTER_MIDDLE_CLICK", "onDisLike(),reason=" + presentModel.get("dis_like_reason"));
		}

	}

	private class PageAdCallback extends ADCallback {

        @Override
		public void onAdDismissed(DismissModel dismissModel) {

		}

        @Override
		public void onAdClick(ClickModel clickModel) {
            uploadClickTj(clickModel);
        }

        @Override
        public void onAdPresent(PresentModel presentModel) {

        }

        @Override
		public void onAdFailed(FailModel failModel) {

		}

		@Override
		public void onDisLike(PresentModel presentModel) {
			com.core.sdk.core.Logger.e("ALL_UPLOAD_TJ_PAGE_CLICK", "onDisLike(),reason=" + presentModel.get("dis_like_reason"));
			// Disliking a page advert turns past it straight away.
			turnPage(true);
		}

	}
}
