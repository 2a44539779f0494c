/*
 * A purchase panel for one chapter of a book, built by looking up its child views from the layout
 * it is inflated with. The host calls setBook with the book, its online chapter list and the map
 * of already-downloaded files, then calls setChapterInfo. That call binds the child views once,
 * fills in the chapter name, price and balance, starts an async preview load, and rebuilds the
 * grid of purchase options. The option grid holds bundle sizes, from the current chapter onward,
 * priced by buildPriceResult. The selected option drives the price block and the buy button,
 * clicks are forwarded to a ChapterBuyListener, and stat records are written directly or kept in
 * srList for the host to read.
 */
package com.pelverix.core.signlebuy;

import analytics.AdStatHelper;

import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;

import pay.DiscountInfo;
import pay.PayConfig;
import pay.RewardConfig;
import recharge.RewardDetail;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.core.Logger;
import com.core.sdk.ui.gridview.ScrollbarGridView;
import com.pelverix.R;
import com.pelverix.activity.BatchDownloadActivity;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.R2aActivity;
import com.pelverix.activity.SignleBuyActivity;
import com.pelverix.adapter.BatchBuyItemAdapter;
import com.pelverix.model.Book;
import com.pelverix.model.ChapterInfo;
import com.pelverix.model.PurchaseInfo;
import com.pelverix.model.AppConfig2;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.model.RechargeOption;
import com.pelverix.task.LoadPayTypeTask;
import com.pelverix.task.ChapterContentTask;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.FileUtil;
import com.pelverix.util.UserManager;
import com.pelverix.util.StatUtil;
import com.pelverix.widget.PreTextView;

import app.ui.holder.BatchBuyData;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kit.ExceptionUtil;
import kit.GsonUtil;
import kit.ViewUtil;
import kit.DensityUtil;
import kit.StringUtil;

/**
 * Implements OnItemClickListener only to receive clicks from its own option grid; onItemClick
 * ignores clicks whose parent is any other AdapterView.
 */
public class BuyView extends LinearLayout implements AdapterView.OnItemClickListener {

    private static final String TAG="BuyView";

    TextView tvChapterName;
    TextView tvChapterPrice;
    TextView tvChapterPriceDiscount;
    TextView tvUserGoldNum;
    PreTextView buyTipsView;
    TextView tvOldPrice;
    TextView tvNewPrice;
    TextView tvNeedPayDiscount;
    CheckBox cbAutoBuy;
    ImageView ivInviteView;

    TextView btnBuy2;

    View layoutDiscount;
    View cbLayout;

    TextView loadingView;
    View globalLoadingView;

    /**
     * Must be set before the first setChapterInfo call: initView attaches the buy, auto-buy and
     * row click handlers only when this is non-null, and it binds views only once.
     */
    private ChapterBuyListener clickListener;

    ScrollbarGridView batchBuyGridView;

    /**
     * Position of the shown chapter in onLineChapterInfoList; fillData starts its scan here, and
     * the single-chapter option is priced from here.
     */
    private int chapterIndex;

    /**
     * The option the buy button acts on. Each fillData resets it to the single-chapter option, and
     * a grid click replaces it; it is null until the first fillData.
     */
    RechargeOption curBatchBuyItem;

    BatchBuyItemAdapter batchBuyItemAdapter;

    public static final String VIP_TIPS_TEXT_1 = "VIP免费读";

    public static final String tips="充值并购买";

    private final String OPEN_VIP_TIPS_TEXT = "开通VIP免费阅读";

    View payLayoutNew;

    View allBuyViewLayout;

    View preViewLayout;

    private final int layout_height=422;

    TextView tvBuyChapterCount;

    private ChapterInfo chapterInfo;

    private Book curBook;

    List<ChapterInfo> onLineChapterInfoList;

    /**
     * After setBook this is never null. fillData and buildPriceResult look up keys of the form
     * chapterId + ".dat" to skip chapters already on disk.
     */
    Map<String,String> existFileMap=null;

    /**
     * Stops loadChapterContent from starting a second task. It is set in the task's onPreExecute
     * and cleared in onFinally, so a tap on the retry text during a load does nothing.
     */
    boolean isLoading=false;

    View v_layoutCustomBuy,v_layoutFreeRead,v_layoutTimeDiscount,v_layoutTotalAward;

    TextView v_layoutTimeDiscount_Title,v_layoutTimeDiscount_Content;

    TextView v_layoutTotalAward_Title,v_layoutTotalAward_Content;

    /**
     * Banner height in pixels, filled by the post callback in initView once the banner width is
     * known.
     */
    private int invite_view_height=0;

    /**
     * View-type stat records for the chapter currently shown. setChapterInfo clears the list,
     * fillData appends one per option and row, and setChapterInfo appends the buy-button record
     * last; the host reads it through getBuyItemViewStatRecordList.
     */
    private final List<StatRecord> srList=new ArrayList<>();

    TextView tvMaxNum;

    public void setClickListener(ChapterBuyListener clickListener) {
        this.clickListener = clickListener;
    }

    public BuyView(Context context) {
        super(context);
    }

    public BuyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores the references as given and swaps a null file map for an empty one, so later
     * containsKey calls need no null check. Call this before setChapterInfo, because fillData
     * returns without building options while no book is set.
     */
    public void setBook(Book book,List<ChapterInfo> onLineChapterInfoList,Map<String,String> existFileMap){
        this.curBook=book;
        this.onLineChapterInfoList=onLineChapterInfoList;
        this.existFileMap=existFileMap;
        if(this.existFileMap==null){
            this.existFileMap=new HashMap<>();
        }
    }

    /**
     * Child views are looked up only on the first call; a non-null tvChapterName marks that
     * binding has already happened, so listeners captured here are never re-attached.
     */
    private void initView(){
        if(tvChapterName!=null){
            return;
        }
        v_layoutCustomBuy=(View)this.findViewById(R.id.act_r2b_row_custom_buy_layout);
        v_layoutFreeRead=(View)this.findViewById(R.id.act_r2b_row_free_read_this_book);
        v_layoutTimeDiscount=(View)this.findViewById(R.id.act_r2b_row_take_recharge_discount);
        v_layoutTimeDiscount_Title= (TextView)this.findViewById(R.id.act_r2b_row_take_recharge_discount_title);
        v_layoutTimeDiscount_Content= (TextView)this.findViewById(R.id.act_r2b_row_take_recharge_discount_content);
        v_layoutTotalAward=(View)this.findViewById(R.id.act_r2b_row_take_recharge_total_award);
        v_layoutTotalAward_Title= (TextView)this.findViewById(R.id.act_r2b_row_take_recharge_total_award_title);
        v_layoutTotalAward_Content= (TextView)this.findViewById(R.id.act_r2b_row_take_recharge_total_award_content);

        tvMaxNum= (TextView)this.findViewById(R.id.act_r2b_row_custom_max_gold_num);
        payLayoutNew=(View)this.findViewById(R.id.widget_buy_layout_new);
        tvNeedPayDiscount=(TextView)this.findViewById(R.id.widget_buy_last_discount_tv);
        layoutDiscount=(View) this.findViewById(R.id.widget_buy_last_discount_layout);
        tvChapterName=(TextView)this.findViewById(R.id.widget_buy_view_chapter_name_tv);
        tvChapterPrice=(TextView)this.findViewById(R.id.widget_buy_view_price_tv);
        tvChapterPriceDiscount=(TextView)this.findViewById(R.id.widget_buy_view_price_tv_discount);
        tvUserGoldNum=(TextView)this.findViewById(R.id.widget_buy_view_coin_tv);
        cbAutoBuy=(CheckBox) this.findViewById(R.id.widget_buy_view_auto_check_box);
        cbLayout=(View) this.findViewById(R.id.widget_buy_view_auto_cb_layout);
        loadingView=(TextView)this.findViewById(R.id.widget_buy_view_buy_tips_tv_msg);
        buyTipsView=(PreTextView)this.findViewById(R.id.widget_buy_view_buy_tips_tv);
        // Tapping the status text retries the preview load.
        loadingView.setOnClickListener(v->{
            loadChapterContent();
        });
        globalLoadingView=(View)this.findViewById(R.id.widget_buy_view_progress_loading);

        allBuyViewLayout=(View)this.findViewById(R.id.widget_buy_view_buy_layout);

        preViewLayout=(View)this.findViewById(R.id.widget_buy_view_preview_layout);

        batchBuyGridView=(ScrollbarGridView)this.findViewById(R.id.widget_buy_recharge_grid_view);
        batchBuyItemAdapter=new BatchBuyItemAdapter(getContext());
        batchBuyGridView.setAdapter(batchBuyItemAdapter);

        btnBuy2=(TextView)this.findViewById(R.id.widget_buy_view_chapter_btn_v2_new);
        tvNewPrice=(TextView)this.findViewById(R.id.widget_buy_pay_need_new_tv);
        tvOldPrice=(TextView)this.findViewById(R.id.widget_buy_pay_need_old_tv);
        tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG| Paint.ANTI_ALIAS_FLAG);
        tvBuyChapterCount=(TextView)this.findViewById(R.id.widget_buy_view_price_buy_chapter_count);

        // Handlers that forward to the listener are attached only when it was set before this
        // first binding.
        if(this.clickListener!=null) {
            btnBuy2.setOnClickListener(v->{
                StatUtil.onEvent("Read_Single_Click",btnBuy2.getText().toString()+ StatUtil.getBookParam(curBook));
                AdStatHelper.addToDB(getMySR(StatAction.click,null,"购买_button")
                        .addParamForAction("title",btnBuy2.getText()));

                StatUtil.onEvent("Read_Single_Pur_Click",btnBuy2.getText().toString());

                // The preview click carries whichever option is selected; before any option
                // exists, the click is logged but not forwarded.
                if(curBatchBuyItem!=null){
                    clickListener.onPreviewClick(v,curBatchBuyItem);
                }
            });

            cbAutoBuy.setOnCheckedChangeListener((c, isChecked) -> clickListener.onAutoBuyChanged(isChecked));

            v_layoutCustomBuy.setOnClickListener(v->{
                // A custom range starts at the current chapter. The batch download screen opens
                // only when the chapter list is non-empty and the host is SignleBuyActivity, and
                // the activity is told after the launch.
                ChapterInfo selChapterInfo = getOnLineChapterInfoBySelIndex(getSelIndex());
                Context v1Context=getContext();
                if(selChapterInfo!=null&&v1Context instanceof SignleBuyActivity){
                    AdStatHelper.addToDB(getMySR(StatAction.click,null,"自定义章节_button"));
                    SignleBuyActivity activity=(SignleBuyActivity)v1Context;
                    activity.startActivityForResult(BatchDownloadActivity.createIntentById(v1Context,curBook,selChapterInfo.getId()),41393);

                    activity.onBatchDownloadStarted();
                }
            });

            v_layoutFreeRead.setOnClickListener(v->{
                AdStatHelper.addToDB(getMySR(StatAction.click,null,"免费读本书_button"));
                clickListener.onOpenVipClick(getChapterInfo());
            });

            v_layoutTimeDiscount.setOnClickListener(v->{
                AdStatHelper.addToDB(getMySR(StatAction.click,null,"限时充值折扣_button"));
                // The time-discount and total-award rows both call onBuyCountChanged, with 1 and 2
                // respectively, so the listener tells them apart by that argument.
                clickListener.onBuyCountChanged(1);
            });
            v_layoutTotalAward.setOnClickListener(v->{
                AdStatHelper.addToDB(getMySR(StatAction.click,null,"领取累计充值奖励_button"));
                clickListener.onBuyCountChanged(2);
            });
        }

        ivInviteView=(ImageView)findViewById(R.id.cs_invite_banner_iv);

        if(this.ivInviteView!=null){

            ivInviteView.setOnClickListener(v->{
                if(curBook!=null){
                    AdStatHelper.addToDB(getBannerSR(StatAction.click,null));

                    BatchDownloadActivity.startInvitationExplain(ivInviteView.getContext(),curBook.getBookTitle(),curBook.getBookID());
                }
            });

            // banner keeps a 990x120 aspect ratio
            ivInviteView.post(()->{
                // Runs after layout so the width is measured. For example, a width of 1080 gives
                // round(1080 * 120 / 990f) = round(130.9) = 131 px. A width of 0 leaves the size
                // unchanged.
                try {
                    int w = ivInviteView.getWidth();
                    if (w > 0) {
                        int h = Math.round(w * 120 / 990f);
                        invite_view_height=h;
                        ViewUtil.setLayoutParamsByPX(ivInviteView,w,h);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            });

            // The banner image address comes from the app config; the banner is hidden when the
            // config is missing or the address is empty.
            AppConfig2 appConfig2 = UserManager.getAppConfig2();

            String shareImg = null;

            if(appConfig2!=null){
                shareImg = appConfig2.getA22();
            }

            if(StringUtil.isNotEmpty(shareImg)){
                ImageLoaderUtil.displayPublicImage(shareImg,this.ivInviteView,R.drawable.ic_book_default_hor);
                ivInviteView.setVisibility(VISIBLE);
            }else{
                ivInviteView.setVisibility(GONE);
            }
        }

    }

    public ChapterInfo getChapterInfo() {
        return chapterInfo;
    }

    /**
     * Order matters here. Stats are cleared first, then views are bound, then updateUI runs, which
     * ends in fillData and sets the buy button text. Only after that is the button's view record
     * built, so it captures the final title.
     */
    public void setChapterInfo(ChapterInfo chapterInfo, int chapterIndex){
        this.srList.clear();
        this.chapterInfo=chapterInfo;
        this.chapterIndex=chapterIndex;
        this.initView();
        this.updateUI();

        StatRecord sr = getMySR(StatAction.view,null,"购买_button").addParamForAction("title",btnBuy2.getText());

        StatUtil.onEvent("Read_Single_Pur_PV",btnBuy2.getText().toString());

        if(chapterInfo!=null){
            sr.addParamForAction("chapterName",chapterInfo.getName());
        }
        this.srList.add(sr);
    }

    /**
     * Appends a suffix to the text the view already shows, then colours and shrinks only that
     * suffix. Nothing changes when the book is null or hasDiscount is false. A VIP book gets the
     * VIP-only suffix; a book with hasYouHui and a tag other than 4 gets two spaces; every other
     * case gets the VIP 80% suffix.
     */
    public static void setStyleText(boolean hasDiscount,TextView textView,Book currentBook){
        if(currentBook==null){
            return;
        }
        if(hasDiscount==false){
            return;
        }
        String hasDiscountText;
        if(currentBook.isVip()){
            hasDiscountText=" （VIP专享）";
        }else{
            if(currentBook.hasYouHui()){
                if(currentBook.getBookTag()!=4){
                    hasDiscountText="  ";
                }else{
                    hasDiscountText=" （VIP专享8折优惠）";
                }
            }else{
                hasDiscountText=" （VIP专享8折优惠）";
            }
        }
        String text = textView.getText().toString() + hasDiscountText;
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        // The span covers exactly the appended suffix. For example, if the view shows "10金币" and
        // the suffix is two spaces, the span runs from 4 to 6.
        int startIndex = text.length() - hasDiscountText.length();
        int endIndex = text.length();
        // Opaque ARGB colour, and text drawn at 0.8 of the surrounding size, both applied only to
        // the suffix range.
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0xFFF7A437);
        style.setSpan(foregroundColorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        RelativeSizeSpan relativeSizeSpans = new RelativeSizeSpan(0.8f);
        style.setSpan(relativeSizeSpans, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(style);
    }

    /**
     * Requires initView to have run and chapterInfo to be non-null. The price label shows the
     * chapter's coin cost, replaced by the book-wide discount gold number when the book has a
     * discount; updatePayLayout later overwrites it with the selected option's old price.
     */
    public void updateUI(){
        tvChapterName.setText(chapterInfo.getName());
        int needPayGolds=chapterInfo.getCoin();
        if(this.curBook!=null&&this.curBook.hasDiscount()){
            needPayGolds=this.curBook.getDiscountGoldNum();
        }
        tvChapterPrice.setText(needPayGolds+"金币");
        List<ChapterInfo> list=new ArrayList<>();
        list.add(chapterInfo);
        R2aActivity.getPurchaseInfo(list,needPayGolds,this.curBook);

        this.cbAutoBuy.setChecked(SignleBuyActivity.isAutoBuyEnabled());
        // A new preview load starts on every update unless one is already running.
        loadChapterContent();
        int androidGolds=0;
        int coupon=0;
        User user = UserManager.getUser();
        if(user!=null){
            // The gold balance is rounded to the nearest whole number; for example, 12.5 shows as
            // 13.
            androidGolds=Math.round(user.getAndroidGoldNum());
            coupon=user.getCoupon();
        }

        tvUserGoldNum.setText("余额："+androidGolds+"  金币 + "+coupon+"  代金券");

        // The preview area and the global spinner are hidden when the chapter is already
        // available. That means a local file longer than 10 bytes, or the chapter id as a key in
        // the activity's map. Exceptions are printed and swallowed so fillData still runs.
        try{
            if(getContext() instanceof SignleBuyActivity){
                boolean isExistNative = false;
                boolean isExistOnline = false;
                SignleBuyActivity activity = (SignleBuyActivity) getContext();
                File nativeFile = new File(FileUtil.getChapterFilePath(curBook.getBookID(), chapterInfo.getId()));
                if (nativeFile.exists() && nativeFile.isFile() && nativeFile.length() > 10) {
                    isExistNative = true;
                }
                if (activity.getExistFileMap() != null && activity.getExistFileMap().containsKey(chapterInfo.getId())) {
                    isExistOnline = true;
                }
                if (isExistNative || isExistOnline) {
                    globalLoadingView.setVisibility(GONE);
                    preViewLayout.setVisibility(GONE);
                } else {
                    globalLoadingView.setVisibility(VISIBLE);
                    preViewLayout.setVisibility(VISIBLE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        this.fillData();
    }

    /**
     * Refreshes only the balance line, and only after a chapter has been set; callers pass the new
     * gold and coupon counts directly instead of reading the user.
     */
    void updateUserGoldNubmer(int newGoldNubmer,int coupon){
        if(tvUserGoldNum!=null&&chapterInfo!=null){
            String s=" + "+coupon+"  代金券";
            tvUserGoldNum.setText("余额："+newGoldNubmer+" 金币"+s);
        }
    }

    /**
     * Requires chapterInfo to be set. The task's callbacks report into both the status text and
     * the preview view, and onFinally always clears isLoading, so a failed load can be retried.
     */
    private void loadChapterContent(){
        if(isLoading){
            return;
        }
        ChapterContentTask loadTask=new ChapterContentTask(this.chapterInfo.getId()){

            @Override
            protected void onSuccess(Object s) {
                // The task result is treated as a String and routed through showResult, which also
                // runs the base onSuccess.
                showResult((String)s);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                Logger.e(TAG,"onPreExecute("+getChapterId()+")");
                // The guard takes effect from onPreExecute, not from execute().
                isLoading=true;
                if(loadingView!=null){
                    loadingView.setVisibility(VISIBLE);
                    loadingView.setText("加载中...");
                }
                if(buyTipsView!=null){
                    buyTipsView.setText("加载中...",chapterInfo.getName());
                }
            }

            protected void showResult(String content){
                super.onSuccess(content);
                Logger.e(TAG,"onSuccess("+getChapterId()+"),result="+content);
                if(buyTipsView!=null){
                    buyTipsView.setText(content,chapterInfo.getName());
                }
            }

            @Override
            protected void onException(Exception e) {
                super.onException(e);
                Logger.e(TAG,"onException("+getChapterId()+"),error="+ExceptionUtil.getStackTrace(e));
                if(buyTipsView!=null){
                    buyTipsView.setText("章节预览内容加载失败!",chapterInfo.getName());
                }
            }

            @Override
            protected void onFinally() {
                super.onFinally();
                Logger.e(TAG,"onFinally("+getChapterId()+")");
                if(buyTipsView!=null){
                    // Only the loading placeholder is replaced, so loaded content or the failure
                    // message stays in place.
                    if("加载中...".equals(buyTipsView.getText())){
                        buyTipsView.setText("加载完毕",chapterInfo.getName());
                    }
                }
                if(loadingView!=null){
                    // The status text is hidden after a successful load and left visible as a
                    // retry prompt when the task reports that nothing was loaded.
                    if(isLoaded()){
                        loadingView.setVisibility(GONE);
                        loadingView.setText("点击重新加载");
                    }else{
                        loadingView.setVisibility(VISIBLE);
                        loadingView.setText("加载失败,点击重新加载");
                    }
                }
                isLoading=false;
            }
        };
        loadTask.execute();
    }

    public boolean isLoading(){
        return isLoading;
    }

    private int getSelIndex(){
        return this.chapterIndex;
    }

    /**
     * An unset chapter list counts as size 0, so loops over it do not run.
     */
    private int getChapterListSize(){
        if(this.onLineChapterInfoList!=null){
            return this.onLineChapterInfoList.size();
        }
        return 0;
    }


    /**
     * Returns null when the list is null or empty. Otherwise it uses List.get, which throws for an
     * index outside 0 to size-1, so callers must stay within range.
     */
    private ChapterInfo getOnLineChapterInfoBySelIndex(int index){
        if(this.onLineChapterInfoList==null||this.onLineChapterInfoList.size()==0){
            return null;
        }
        return this.onLineChapterInfoList.get(index);
    }

    /**
     * Price of every chapter in the list, computed once by calcCustomResult and kept across later
     * fillData calls; its coupon value is shown in tvMaxNum.
     */
    PriceResult customItemResult=null;

    /**
     * Rebuilds the option grid from scratch on each call. It finds where buying starts, adds
     * bundle options, puts the single-chapter option first and selects it, and then refreshes the
     * pay layout, reward rows and stat records.
     */
    private void fillData(){
        if(curBook==null){
            return;
        }

        boolean showFreeBookBtn=false;

        if(this.batchBuyItemAdapter==null){
            batchBuyItemAdapter=new BatchBuyItemAdapter(getContext());
        }
        batchBuyItemAdapter.clearItems();

        int sel_index=this.getSelIndex();

        int chapter_size = this.getChapterListSize();
        RechargeOption v=null;

        // A score of zero or less marks a free book. For such a book, any chapter not yet
        // downloaded counts as buyable; otherwise the chapter must also cost coins and not be
        // ad-enabled.
        boolean isFreeBook=curBook.getBookScore()<=0;

        // first chapter from the current one that still has to be bought
        int buyableStartIndex=-1;
        // For example, with 10 chapters, the current index at 3 and chapters 3 and 4 already
        // downloaded, the scan stops at 5.
        for(int i=sel_index;i<chapter_size;i++){
            ChapterInfo chapterInfo = getOnLineChapterInfoBySelIndex(i);
            if(chapterInfo==null){
                continue;
            }
            String fName=chapterInfo.getId()+".dat";

            if(isFreeBook){
                if(!this.existFileMap.containsKey(fName)){
                    buyableStartIndex=i;
                    break;
                }
            }else{
                if(chapterInfo.getCoin()>0&&!BookReadingActivityNew.isAdEnabled(chapterInfo.getId())&&!this.existFileMap.containsKey(fName)){
                    buyableStartIndex=i;
                    break;
                }
            }
        }

        // When nothing from here on needs buying, no bundle options are added; only the
        // single-chapter option follows.
        if(buyableStartIndex==-1){
           this.calcCustomResult();
        }else{
            if(curBook!=null&&curBook.notBatchBuy()==false){

                int endIndex=getChapterListSize()-1;

                // btCount counts the chapters after the start, not including it. With 40 chapters
                // and a start of 0, btCount is 39: a 20 bundle is added, then a bundle of 40 for
                // the rest. With 130 chapters and a start of 5, btCount is 124: the 20, 50 and 100
                // bundles fill the three slots, so no rest bundle is added.
                int btCount = endIndex - buyableStartIndex;
                if (btCount >= 20) {
                    v = new RechargeOption("后20" + getUnitByBook(), 20,buyableStartIndex);
                    batchBuyItemAdapter.addItem(v,new BatchBuyData(false));
                    this.bindValue(v,buildPriceResult(20,buyableStartIndex,endIndex),this.curBook);
                    // The coupon text set by bindValue is blanked for the 20 bundle only.
                    v.setCouponText("");
                }
                if (btCount >= 50) {
                    v = new RechargeOption("后50" + getUnitByBook(), 50,buyableStartIndex);
                    batchBuyItemAdapter.addItem(v,new BatchBuyData(false));
                    this.bindValue(v,buildPriceResult(50,buyableStartIndex,endIndex),this.curBook);
                }
                if (btCount >= 100) {
                    VipInfo vipInfo = UserManager.getVipInfo();
                    // The 100 bundle is pre-marked selected unless the book is VIP and the user
                    // has VIP free time, or the book's score is exactly 0.
                    boolean hasDiscount=curBook.isVip()&&(vipInfo!=null&&vipInfo.getVipFreeTime()>0);
                    BatchBuyData batchBuyData=new BatchBuyData(false);
                    if(hasDiscount||curBook.getBookScore()==0){
                        batchBuyData.setSelected(false);
                    }else{
                        batchBuyData.setSelected(true);
                    }
                    v=new RechargeOption("后100" + getUnitByBook(), 100,buyableStartIndex);
                    batchBuyItemAdapter.addItem(v,batchBuyData);
                    this.bindValue(v,buildPriceResult(100,buyableStartIndex,endIndex),this.curBook);

                }
                // The rest-of-book bundle is added only while fewer than three bundles exist, and
                // it covers the start through the last chapter.
                if ((btCount+1) > 0&&batchBuyItemAdapter.getCount()<3) {
                    v = new RechargeOption("后" + (btCount+1) + getUnitByBook(), (btCount+1),buyableStartIndex);
                    batchBuyItemAdapter.addItem(v,new BatchBuyData(false));
                    this.bindValue(v,buildPriceResult((btCount+1),buyableStartIndex,endIndex),this.curBook);
                }

                this.calcCustomResult();
            }
        }


        // Inserted at position 0 and marked selected. It is priced from the current index, not the
        // first buyable one, and becomes curBatchBuyItem, so the pay layout starts from one
        // chapter.
        v=new RechargeOption("本"+ getUnitByBook(), 1,sel_index);
        batchBuyItemAdapter.addItem(0,v,new BatchBuyData(true));
        this.bindValue(v,buildPriceResult(1,sel_index,getChapterListSize()-1),this.curBook);

        this.curBatchBuyItem=v;


        // The free-read row is shown for a VIP book with a positive score when the user has no VIP
        // free time.
        if(curBook!=null&&curBook.isVip()&&curBook.getBookScore()>0){
            VipInfo vipInfo= UserManager.getVipInfo();
            if(vipInfo!=null&&vipInfo.getVipFreeTime()>0){
            }else{
                showFreeBookBtn=true;
            }
        }

        v_layoutFreeRead.setVisibility(showFreeBookBtn?VISIBLE:GONE);

        // The adapter is re-attached after the items change, and columns are later set to the item
        // count so every option sits in one row.
        batchBuyGridView.setAdapter(batchBuyItemAdapter);

        batchBuyItemAdapter.notifyDataSetChanged();

        batchBuyGridView.setOnItemClickListener(this);

        updatePayLayout();

        for(int i=0;i<batchBuyItemAdapter.getCount();i++){
            RechargeOption option = (RechargeOption)batchBuyItemAdapter.getItem(i).getData();
            this.srList.add(getMySR(StatAction.view,null,"购买章节数_item").addParamForAction("itemName",option.getText()));
            StatUtil.onEvent("Read_Single_Item_PV",option.getText());
        }

        // Uses the cached pay config; when none is cached, the discount and award rows keep their
        // current visibility.
        onPayTypeLoadSuccess(LoadPayTypeTask.payConfigRef.get(), null);

        batchBuyGridView.setNumColumns(batchBuyItemAdapter.getCount());

        buyTipsView.reDrawCanvas();

        if(customItemResult!=null){
            tvMaxNum.setText(""+customItemResult.getCoupon());
        }

        // The row view records read the visibility just set by onPayTypeLoadSuccess, so they must
        // come after that call.
        this.srList.add(getMySR(StatAction.view,null,"自定义章节_button"));

        if(v_layoutFreeRead.getVisibility()==View.VISIBLE){
            this.srList.add(getMySR(StatAction.view,null,"免费读本书_button"));
        }
        if(v_layoutTimeDiscount.getVisibility()==View.VISIBLE){
            this.srList.add(getMySR(StatAction.view,null,"限时充值折扣_button"));
        }
        if(v_layoutTotalAward.getVisibility()==View.VISIBLE){
            this.srList.add(getMySR(StatAction.view,null,"领取累计充值奖励_button"));
        }
    }

    public List<StatRecord> getBuyItemViewStatRecordList(){
        return this.srList;
    }

    /**
     * Result of pricing a set of chapters. oldPrice is the summed coin cost, newPrice is what must
     * be paid, coupon is their difference, and discount is the factor reported by the purchase
     * info.
     */
    public static class PriceResult implements Serializable{

        private static final long serialVersionUID = 1L;

        /**
         * 代金券数量
         */
        private int couponNum;

        /**
         * 新的价格
         */
        private int newPrice;

        /**
         * 老的价格
         */
        private int oldPrice;

        /**
         * 总折扣
         */
        private float discount;

        public int getNewPrice() {
            return newPrice;
        }

        public void setNewPrice(int newPrice) {
            this.newPrice = newPrice;
        }

        public int getOldPrice() {
            return oldPrice;
        }

        public void setOldPrice(int oldPrice) {
            this.oldPrice = oldPrice;
        }

        public float getDiscount() {
            return discount;
        }

        public void setDiscount(float discount) {
            this.discount = discount;
        }

        /**
         * 代金券数量
         * @return
         */
        public int getCoupon() {
            return couponNum;
        }

        public void setCoupon(int couponNum) {
            this.couponNum = couponNum;
        }
    }

    /**
     * Copies both prices onto the option and derives its two labels. The coupon label is blank for
     * a VIP book when the user has VIP free time, or when the coupon is zero or less.
     */
    public static  void bindValue(RechargeOption option,PriceResult priceResult,Book book){
        if(option==null||priceResult==null){
            return;
        }

        option.setNewPrice(priceResult.getNewPrice());
        option.setOldPrice(priceResult.getOldPrice());

        boolean isVipBook=false;

        VipInfo vipInfo = UserManager.getVipInfo();
        boolean hasYouHui = vipInfo!=null&&vipInfo.getVipFreeTime()>0;

        if(book!=null&&book.isVip()&&hasYouHui){
            isVipBook=true;
        }

        if(isVipBook){
            option.setCouponText("");
        }else{
            if(priceResult.getCoupon()>0){
                option.setCouponText(String.valueOf(priceResult.getCoupon()));
            }else{
                option.setCouponText("");
            }
        }

        // The factor is scaled to tenths. A factor of 0.8 gives 8.0, and (int)(8.5) = 8 equals it,
        // so the label is "8折", with the VIP suffix if the user has VIP free time. A factor of
        // 0.75 gives 7.5, whose rounding to 8 differs, so the label is "7.5折". Zero or less gives
        // an empty label.
        float discount = priceResult.getDiscount()*10;

        if(discount>0){
            String dString=discount+"";
            int d = (int) (0.5f+discount);
            if(discount==d){
                dString=d+"";
            }
            dString+="折";
            if(discount==8&&hasYouHui){
                dString+="(VIP专享)";
            }
            option.setDiscountText(dString);
        }else{
            option.setDiscountText("");
        }
    }

    /**
     * Walks from startIndex to endIndex inclusive and collects up to bookChapterCount chapters
     * that cost coins, are not ad-enabled and are not yet downloaded. If fewer remain, it takes
     * all of them. An endIndex below startIndex yields an empty set with a total of 0.
     */
    private PriceResult buildPriceResult(int bookChapterCount,int startIndex,int endIndex){
        List<ChapterInfo> tempList = new ArrayList<>();
        int totalCoin = 0;
        for(int j=startIndex;j<=endIndex;j++){
            ChapterInfo chapterInfo = getOnLineChapterInfoBySelIndex(j);


            if(chapterInfo==null||chapterInfo.getCoin()<=0||BookReadingActivityNew.isAdEnabled(chapterInfo.getId())){
                continue;
            }

            String fName=chapterInfo.getId()+".dat";

            if(this.existFileMap.containsKey(fName)){
                continue;
            }
            tempList.add(chapterInfo);
            totalCoin += chapterInfo.getCoin();
            // Stops as soon as the bundle size is reached, so skipped chapters stretch the range
            // rather than shrinking the bundle.
            if (tempList.size() >= bookChapterCount) {
                break;
            }
        }

        PurchaseInfo purchaseInfo = R2aActivity.getPurchaseInfo(tempList, totalCoin,curBook);


        int needPayCoin=purchaseInfo.getPayNum();

        PriceResult result=new PriceResult();

        // The coupon is the saving. For example, a total of 200 with 160 to pay gives 40.
        result.setCoupon(totalCoin-needPayCoin);
        result.setNewPrice(needPayCoin);
        result.setOldPrice(totalCoin);
        result.setDiscount(purchaseInfo.getDiscount());

        return result;
    }

    private String getUnitByBook(){
        if(this.curBook!=null){
            return this.curBook.getUnit1();
        }
        return "";
    }

    /**
     * Logs the click, makes the clicked option current, marks only that position selected, and
     * refreshes the grid and the pay layout.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if(parent==this.batchBuyGridView){
            RechargeOption rechargeOption = (RechargeOption) batchBuyItemAdapter.getItem(position).getData();
            if(rechargeOption==null){
                return;
            }

            AdStatHelper.addToDB(getMySR(StatAction.click,null,"购买章节数_item").addParamForAction("itemName",rechargeOption.getText()));
            StatUtil.onEvent("Read_Single_Item_Click",rechargeOption.getText());
            curBatchBuyItem=rechargeOption;

            int count=batchBuyItemAdapter.getCount();
            for(int i=0;i<count;i++){
                ((BatchBuyData) batchBuyItemAdapter.getItem(i).getState()).setSelected(i==position);
            }
            batchBuyItemAdapter.notifyDataSetChanged();
            updatePayLayout();
        }
    }

    /**
     * Nothing happens until an option is selected. The struck-through old price is visible only
     * when the new price is lower. The option text is shown in brackets next to the count.
     */
    private void updatePayLayout(){
        if(curBatchBuyItem==null){
            return;
        }

        tvChapterPrice.setText(curBatchBuyItem.getOldPrice()+"金币");

        int newPrice = curBatchBuyItem.getNewPrice();
        int oldPrice=curBatchBuyItem.getOldPrice();

        if(newPrice < oldPrice){
            this.tvOldPrice.setVisibility(View.VISIBLE);
        }else{
            this.tvOldPrice.setVisibility(View.GONE);
        }

        this.tvNewPrice.setText(String.valueOf(newPrice));
        this.tvOldPrice.setText(oldPrice+"金币");

        String str=String.valueOf(curBatchBuyItem.getText());

        String _bcStr="("+str+")";

        this.tvBuyChapterCount.setText(_bcStr);

        int androidGold=0;
        int coupon=0;
        User user = UserManager.getUser();

        if(user!=null){
            androidGold=Math.round(user.getAndroidGoldNum());
            coupon=user.getCoupon();
        }

        int currentItemNewPrice = curBatchBuyItem.getNewPrice();

        // Gold and coupons together are compared with the price. For example, 30 gold plus 5
        // coupons against a price of 40 switches the button to the recharge-and-buy text, while a
        // price of 0 always shows plain buy.
        if(currentItemNewPrice>0&&(androidGold+coupon)<currentItemNewPrice) {
            btnBuy2.setText(tips);
        }else{
            btnBuy2.setText("购买");
        }

        String discount = curBatchBuyItem.getDiscountText();

        // The discount badge is shown only when bindValue produced a non-empty discount label.
        if(StringUtil.isNotEmpty(discount)){
            tvNeedPayDiscount.setText(discount);
            layoutDiscount.setVisibility(View.VISIBLE);
        }else{
            tvNeedPayDiscount.setText("");
            layoutDiscount.setVisibility(View.GONE);
        }
    }


    /**
     * Builds a record for the single-buy page. Parent page and page parameters are copied from the
     * host when it is SignleBuyActivity, and a non-null action is stored as JSON; every caller
     * here passes null.
     */
    private final StatRecord getMySR(StatAction statAction, Object action, String target){
        StatRecord sr = StatRecord.getNewInstance();
        sr.setPage(PageKey.signle_buy.name());
        if(getContext() instanceof SignleBuyActivity){
            SignleBuyActivity activity = (SignleBuyActivity) getContext();
            sr.setParentPage(activity.getParentPage());
            sr.addParamForPage(activity.getCurPageParams());
        }
        if(action!=null){
            sr.setActionParams(GsonUtil.getGson().toJson(action));
        }
        sr.setAction(statAction.name());
        sr.setTarget(target);
        return sr;
    }

    /**
     * Same as getMySR, but for the banner page with a fixed target. Outside SignleBuyActivity, it
     * falls back to the current book id as the only page parameter.
     */
    private final StatRecord getBannerSR(StatAction statAction, Object action){
        StatRecord sr = StatRecord.getNewInstance();
        sr.setPage(PageKey.mfyd_banner_advert.name());
        if(getContext() instanceof SignleBuyActivity){
            SignleBuyActivity activity = (SignleBuyActivity)getContext();
            sr.setParentPage(activity.getParentPage());
            sr.addParamForPage(activity.getCurPageParams());
        }else{
            if(curBook!=null){
                sr.addParamForPage("book_id",curBook.getBookID());
            }
        }
        if(action!=null){
            sr.setActionParams(GsonUtil.getGson().toJson(action));
        }
        sr.setAction(statAction.name());
        sr.setTarget("BANNER_button");
        return sr;
    }

    private int getInvite_view_height(){
        if(this.ivInviteView==null||this.ivInviteView.getVisibility()!=VISIBLE){
            return 0;
        }
        int c = this.ivInviteView.getHeight();
        if(c>0){
            this.invite_view_height=c;
            return this.invite_view_height;
        }
        if(this.invite_view_height>0){
            return this.invite_view_height;
        }
        try {
            this.invite_view_height=DensityUtil.dip2px(getContext(),40);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.invite_view_height;
    }

    /**
     * A valid discount shows the time-discount row with the reward description and the discount
     * value divided by ten; the total-award row is left untouched in that case. Otherwise the
     * discount row is hidden, and the first reward config with recharge status 0 fills the award
     * row, or the row is hidden when none matches.
     */
    protected void onPayTypeLoadSuccess(PayConfig payConfig, Bundle bundle){
        if (payConfig == null) {
            return;
        }
        DiscountInfo discount = payConfig.getDiscount();
        RewardDetail rewardDetail = payConfig.getRewardDetail();
        if(discount!=null&&discount.isValid()){
            v_layoutTimeDiscount.setVisibility(VISIBLE);
            if(rewardDetail!=null){
                v_layoutTimeDiscount_Title.setText(rewardDetail.getRewardDesc());
            }
            v_layoutTimeDiscount_Content.setText((discount.getDiscount()/10)+"折");
        }else{
            v_layoutTimeDiscount.setVisibility(GONE);

            RewardConfig rewardConfig=null;

            if(rewardDetail!=null){
                List<RewardConfig> rewardConfigs = rewardDetail.getRewardConfigs();
                for(int i=0;i<rewardConfigs.size();i++){
                    RewardConfig config=rewardConfigs.get(i);
                    if(config.getRechargeStatus()==0){
                        rewardConfig=config;
                        break;
                    }
                }
            }
            if(rewardConfig!=null){
                v_layoutTotalAward.setVisibility(VISIBLE);
                v_layoutTotalAward_Title.setText(rewardConfig.getRewardDesc());
                String rewardDetails = rewardConfig.getRewardDetails();

                // When the config has no detail text, the label falls back to the reward amount
                // followed by its type description.
                if(StringUtil.isEmpty(rewardDetails)){
                    rewardDetails=rewardConfig.getRewardNum()+rewardConfig.getRewardTypeDesc();
                }

                v_layoutTotalAward_Content.setText(rewardDetails);
            }else{
                v_layoutTotalAward.setVisibility(GONE);
            }
        }
    }

    /**
     * Computed once per view over the whole list from index 0. Later chapter changes reuse the
     * first result, and an empty list prices an empty set.
     */
    private void calcCustomResult(){
        if(this.customItemResult==null){
            this.customItemResult=buildPriceResult(getChapterListSize(),0,getChapterListSize()-1);
        }
    }
}
