/*
 * Purchase panel for one cartoon chapter. It shows the chapter name, the price and any discounted
 * price, the user's gold and coupon balance, an auto-buy checkbox and a buy button plus a batch or
 * VIP button, and it reports clicks to a ChapterBuyListener. setBook and setClickListener have to
 * come before setChapterInfo. That call first runs initView, which binds the child views and
 * attaches click listeners only if a listener is already set, and then updateUI, which
 * dereferences curBook. Inside SignleBuyActivity, the buy and preview layouts are hidden when the
 * chapter file exists locally or is already bought. updateUserGoldNubmer refreshes the balance and
 * the button label later.
 */
package com.pelverix.core.signlebuy;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.activity.R2aActivity;
import com.pelverix.activity.SignleBuyActivity;
import com.pelverix.model.Book;
import com.pelverix.model.ChapterInfo;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.util.BookFileUtil;
import com.pelverix.util.StatUtil;
import com.pelverix.util.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import com.pelverix.util.FileUtil;

public class CartoonBuyView extends LinearLayout
{
    private ChapterInfo chapterInfo;

    TextView tvChapterName;

    TextView tvChapterPrice;

    TextView tvChapterPriceDiscount;

    TextView tvUserGoldNum;

    CheckBox cbAutoBuy;

    View cbLayout, allBuyViewLayout, preViewLayout;

    TextView btnBuy,tvBatchBuy;

    ImageView preImageViewLeftRight,preImageViewTopBottom;

    /**
     * The batch button's click handler compares the button text against this constant, so it
     * decides between opening VIP and batch download by the label that updateUI set.
     */
    private final String openVipTips ="开通VIP免费阅读";

    /**
     * Buy-button label used when gold plus coupons is less than the price.
     */
    private final String tips="余额不足,充值并购买";

    private ChapterBuyListener clickListener;

    private Book curBook;

    public void setClickListener(ChapterBuyListener clickListener){
        this.clickListener=clickListener;
    }

    public void setBook(Book curBook) {
        this.curBook=curBook;
    }

    public CartoonBuyView(Context context)
    {
        super(context);
    }

    public CartoonBuyView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private void initView(){
        // Once tvChapterName has been found, later calls return here, so listeners and visibility
        // are set up only on the first call; a listener set after that is never attached to the
        // buttons.
        if(tvChapterName!=null) return;

        this.tvChapterName = (TextView) findViewById(R.id.widget_buy_view_chapter_name_tv);
        this.tvChapterPrice = (TextView) findViewById(R.id.widget_buy_view_price_tv);
        this.tvChapterPriceDiscount = (TextView) findViewById(R.id.widget_buy_view_price_tv_discount);
        this.tvUserGoldNum = (TextView) findViewById(R.id.widget_buy_view_coin_tv);
        this.cbAutoBuy = (CheckBox) findViewById(R.id.widget_buy_view_auto_check_box);
        this.btnBuy = (TextView) findViewById(R.id.widget_buy_view_chapter_btn);
        this.cbLayout = findViewById(R.id.widget_buy_view_auto_cb_layout);
        this.tvBatchBuy = (TextView)findViewById(R.id.widget_buy_view_for_batch_tv);
        preImageViewLeftRight =(ImageView)findViewById(R.id.widget_buy_view_cartoon_pre_iv_left_and_right);
        preImageViewTopBottom =(ImageView)findViewById(R.id.widget_buy_view_cartoon_pre_iv_top_and_bottom);
        this.allBuyViewLayout = findViewById(R.id.widget_buy_view_buy_layout);
        this.preViewLayout = findViewById(R.id.widget_buy_view_preview_layout);

        // Without a listener, the buttons get no click handlers and the buy and preview layouts
        // keep their inflated visibility.
        if(clickListener!=null){
            btnBuy.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    StatUtil.onEvent("Read_Single_Click",btnBuy.getText().toString() + StatUtil.getBookTag(curBook));
                    Bundle data = new Bundle();
                    // The listener receives the checkbox state under the key "is_checked".
                    data.putBoolean("is_checked",cbAutoBuy.isChecked());
                    clickListener.onBuyClick(v,getChapterInfo(),data);
                }
            });

            cbLayout.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // The whole row toggles the box, and the new state is passed to the listener.
                    boolean isChecked=!cbAutoBuy.isChecked();
                    cbAutoBuy.setChecked(isChecked);
                    clickListener.onAutoBuyChanged(isChecked);
                }
            });

            this.tvBatchBuy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatUtil.onEvent("Read_Single_Click",tvBatchBuy.getText().toString() + StatUtil.getBookTag(curBook));
                    String buttonText = tvBatchBuy.getText().toString();

                    if(openVipTips.equals(buttonText)){
                        clickListener.onOpenVipClick(getChapterInfo());
                    }else{
                        clickListener.onBatchDownloadClick(getChapterInfo());
                    }
                }
            });

            // The batch button is hidden when the book has a discount, the book has free access,
            // or there is a global free offer for the user.
            if(curBook!=null && (curBook.hasDiscount() || curBook.hasFree() || User.hasGlobalFree())){
                this.tvBatchBuy.setVisibility(GONE);
            }

            // Any exception in this block is printed, and the visibility step is skipped.
            try {
                if(allBuyViewLayout.getContext() instanceof SignleBuyActivity){
                    SignleBuyActivity signleBuyActivity = (SignleBuyActivity)allBuyViewLayout.getContext();
                    String cartoonChapterLocalPath = BookFileUtil.getCartoonChapterPath(curBook.getBookID(),chapterInfo.getId());
                    File file = new File(cartoonChapterLocalPath);
                    // The local copy counts only if it is a regular file longer than 10 bytes.
                    boolean localIsExists = file.exists() && file.isFile() &&file.length()>10;
                    boolean isBuy =false;
                    if(signleBuyActivity.getBoughtChapters()!=null){
                        isBuy = signleBuyActivity.getBoughtChapters().containsKey(chapterInfo.getId());
                    }

                    // The buy and preview layouts are shown only when the chapter is neither
                    // downloaded nor listed among the activity's bought chapters.
                    if(localIsExists == false && isBuy == false){
                        allBuyViewLayout.setVisibility(View.VISIBLE);
                        preViewLayout.setVisibility(View.VISIBLE);
                    }else{
                        allBuyViewLayout.setVisibility(View.GONE);
                        preViewLayout.setVisibility(View.GONE);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public ChapterInfo getChapterInfo()
    {
        return chapterInfo;
    }

    public void setChapterInfo(ChapterInfo chapterInfo)
    {
        this.chapterInfo = chapterInfo;
        // updateUI uses the views bound in initView, so initView must run first.
        initView();
        updateUI();
    }

    public static void setStyleText(boolean  isVip,TextView textView){

        // Non-VIP callers leave the text unchanged. The appended suffix " （VIP专享）" is 8 characters
        // long, so both spans from length-8 to length cover just the suffix: it is colored
        // 0xFFF7A437 and drawn at 80% size.
        if(  !isVip)return;
        String t=textView.getText().toString()+" （VIP专享）";
        SpannableStringBuilder style=new SpannableStringBuilder(t);
        style.setSpan(new ForegroundColorSpan(0xFFF7A437),t.length()-8,t.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//VIP专享颜色
        style.setSpan(new RelativeSizeSpan(0.80f),t.length()-8,t.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //VIP专享文字大小
        textView.setText(style);
    }

    private void updateUI()
    {
        tvChapterName.setText(chapterInfo.getName());

        // A book-wide discount price replaces the chapter's own coin price.
        int coin = chapterInfo.getCoin();
        if(curBook!=null){
            if(curBook.hasDiscount()){
                coin = curBook.getDiscountGoldNum();
            }
        }
        VipInfo vipInfo = UserManager.getVipInfo();
        tvChapterPrice.setText(coin + "金币");
        List<ChapterInfo> chapterInfos=new ArrayList<>();
        chapterInfos.add(chapterInfo);
        int discountMoney=R2aActivity.getPayNum(chapterInfos, coin,curBook);

        // discountMoney is what R2aActivity.getPayNum gives for this single chapter at that price.
        // When it differs, the original price is struck through in grey and the discounted amount
        // is shown next to it.
        if (coin != discountMoney)
        {
            Paint paint = tvChapterPrice.getPaint();// 取得组件TextView、Button当前的画笔对象
            paint.setFlags(paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            tvChapterPrice.setTextColor(this.getResources().getColor(R.color.col_919191));
            //此时需要显示折扣金额
            boolean isVip=vipInfo!=null&&vipInfo.getVipFreeTime()>0;//isVip
            tvChapterPriceDiscount.setVisibility(VISIBLE);
            tvChapterPriceDiscount.setText(String.format(Locale.getDefault(), "%d金币", discountMoney));
            setStyleText(isVip,tvChapterPriceDiscount);
        }
        else
        {
            tvChapterPriceDiscount.setVisibility(GONE);
        }

        // Auto-buy is checked by default, and the book's auto-buy file overrides that when it
        // exists.
        boolean autoBuyBook = true;
        if(FileUtil.fileExist(BookFileUtil.getAutoBuyFilePath(curBook.getBookID()))){
            autoBuyBook = BookFileUtil.readAutoBuy(curBook.getBookID());
        }
        // The listener is detached while the stored state is restored, so loading the state does
        // not report a change to clickListener; it is reattached afterwards.
        cbAutoBuy.setOnCheckedChangeListener(null);
        cbAutoBuy.setChecked(autoBuyBook);
        cbAutoBuy.setOnCheckedChangeListener(checkedChangeListener);

        User user=UserManager.getUser();
        int money = 0;
        int coupon=0;
        if (user != null)
        {
            // Gold is rounded to a whole number. With no user, both the gold and the coupon
            // balance show as 0.
            money = Math.round(user.getAndroidGoldNum());
            coupon = user.getCoupon();
        }
        tvUserGoldNum.setText("余额：" + money + "  金币" + " + " +coupon+"  代金券");

        int price = chapterInfo.getCoin(); //原价
        if(curBook!=null){
            if(curBook.hasDiscount()){
                price = curBook.getDiscountGoldNum();
            }
        }
        // The recharge label appears only for a paid chapter whose price exceeds gold plus
        // coupons: a price of 30 with 20 gold and 5 coupons gives 25 < 30. With curBook null, the
        // label is left as it was.
        if(price>0&&(money+coupon<price) ){
            btnBuy.setText(tips);
        }
        else
        {
            if(curBook!=null){
                btnBuy.setText("购买本"+curBook.getUnit1());
            }
        }

        // For a VIP book, the button offers VIP when there is no VIP free time and batch download
        // otherwise. For other books, the button is made visible.
        if(curBook!=null&&curBook.isVip()){
            long vipFreeTime=vipInfo!=null?vipInfo.getVipFreeTime():0;
            if(vipFreeTime<=0){
                tvBatchBuy.setText(openVipTips);
            }else{
                tvBatchBuy.setText("批量下载");
            }
        }else{
            this.tvBatchBuy.setVisibility(View.VISIBLE);
        }

        // A discount hides the batch button, even after the VIP branch above.
        if(curBook!=null&&curBook.hasDiscount()){
            this.tvBatchBuy.setVisibility(GONE);
        }
    }

    /**
     * 监听checkbox变化
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener=new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Reports every user change of the checkbox; clickListener must be set by then.
            clickListener.onAutoBuyChanged(isChecked);
        }
    };

    public void updateUserGoldNubmer(int number,int coupon)
    {
        // Does nothing until setChapterInfo has bound the views and set a chapter.
        if(tvUserGoldNum==null||chapterInfo==null){
            return;
        }
        String userMoney = "余额："+number + " 金币"+" + "+coupon+"  代金券";

        tvUserGoldNum.setText(userMoney);
        int price = chapterInfo.getCoin();
        if(curBook!=null){
            if(curBook.hasDiscount()){
                price = curBook.getDiscountGoldNum();
            }
        }

        // Uses the same price rule as updateUI but with the given balance; the non-shortfall label
        // is the fixed "购买本章", not the book's unit.
        if(price>0&&(number+coupon<price)){
            btnBuy.setText(tips);
        }else{
            btnBuy.setText("购买本章");
        }
    }

    public void onRollChanged(boolean isTopBottom)
    {
        // Exactly one preview image is visible: the top-bottom one for vertical reading and the
        // left-right one otherwise. The views must already be bound.
        if (isTopBottom){
            preImageViewTopBottom.setVisibility(VISIBLE);
            preImageViewLeftRight.setVisibility(GONE);
        }else{
            preImageViewLeftRight.setVisibility(VISIBLE);
            preImageViewTopBottom.setVisibility(GONE);
        }
    }
}
