/*
 * Runs the batch chapter-purchase panel on top of R2aActivity. reloadBalance refreshes the user,
 * then buildRechargeHelpText fills the option grid (next 20, 50, 100 or the remaining chapters)
 * and picks a default option. Grid taps and onBuyCountChanged reprice the chosen count and relabel
 * the buy button. The buy button leads to batchBuy, which queues free downloads, opens the
 * recharge panel, or runs BatchBuyTask and then downloads the bought chapters. The chapter index,
 * chapter count, book and chapter lookup come from buildPageParams, retryPendingPay, getBook3 and
 * loadPayTypeAndRefresh; their versions here throw, so a subclass must supply them.
 */
package com.pelverix.activity;

import download.DownloadListener2;
import app.state.BuyType;
import analytics.AdStatHelper;
import analytics.PurchaseRecord;
import analytics.StatEvent;

import app.stat.PageKey;
import app.stat.PageStat;
import app.stat.PageTitles;
import app.stat.StatAction;
import app.stat.StatRecord;

import pay.DiscountInfo;
import pay.PayConfig;
import pay.RewardConfig;
import recharge.RewardDetail;

import app.device.DeviceInfo;

import exception.CoinNotEnoughException;

import handler.AppHandler;

import app.ui.holder.BatchBuyData;

import reporting.EventReporter;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.Event;
import com.core.sdk.core.Logger;
import com.pelverix.R;
import com.pelverix.adapter.BatchBuyItemAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterItem;
import com.pelverix.core.signlebuy.BuyView;
import com.pelverix.model.AppConfig2;
import com.pelverix.model.Book;
import com.pelverix.model.ChapterInfo;
import com.pelverix.model.PurchaseInfo;
import com.pelverix.model.RechargeOption;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.task.AddToCartTask;
import com.pelverix.task.BatchBuyTask;
import com.pelverix.task.BookSaveTask2;
import app.download.ChapterDownloadTask;
import com.pelverix.task.LoadPayTypeTask;
import com.pelverix.task.LoadVipTask;
import com.pelverix.task.RefreshUserTask;
import com.pelverix.util.AnimationUtil;
import com.pelverix.util.CacheUtil;
import com.pelverix.util.ChapterPathUtil;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.StatUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.pelverix.util.FileUtil;
import kit.GsonUtil;
import kit.NetworkUtil;
import kit.NumberUtil;
import kit.StringUtil;
import kit.ToastUtil;
import kit.UriUtil;

import roboguice.inject.InjectView;

import event.EventType;

public class R2bActivity extends R2aActivity {

	/**
	 * Static, so it is shared by every instance. At 2, buildRechargeHelpText takes the first
	 * chapter after the current one as the default start, and showBatchPanel with nothing to buy
	 * shows the last-chapter toast. Any other value makes the scan look for the first chapter not
	 * yet stored, and opens the download list instead.
	 */
	public static final AtomicInteger batchStatus = new AtomicInteger(2);

	/**
	 * Stays 0 until reloadBalance measures the laid-out batch layout. The slide-in and slide-out
	 * animations use this distance.
	 */
	private int panelHeight = 0; // 面板高度

	/**
	 * Identity key that pairs PageStat.onResume in reloadBalance with PageStat.onPause in
	 * dismissBatchPanel, so both calls track the same page session.
	 */
	private final Object pageStatKey = new Object();

	/**
	 * Whole-book price, computed by loadPayTypes() only while this is null, so it is built once
	 * per activity. Its coupon figure fills customMaxGoldText.
	 */
	BuyView.PriceResult batchPriceInfo = null;

	@InjectView(R.id.act_signle_buy_buy_gv)
	GridView buyGridView;

	/**
	 * Created lazily and cleared on every rebuild in buildRechargeHelpText. Each item holds a
	 * RechargeOption as data and a BatchBuyData as selection state, and the grid's position
	 * matches the item index.
	 */
	BatchBuyItemAdapter batchAdapter;

	@InjectView(R.id.act_signle_buy_buy_price)
	private TextView buyPriceText;

	@InjectView(R.id.act_signle_buy_buy_free_gold_num)
	private TextView freeGoldNumText;

	@InjectView(R.id.widget_buy_view_chapter_btn_v2_new)
	private TextView buyButton;

	/**
	 * 购买价格
	 */
	@InjectView(R.id.widget_buy_pay_need_new_tv)
	TextView newPriceText;

	/**
	 * 购买原价
	 */
	@InjectView(R.id.widget_buy_pay_need_old_tv)
	TextView oldPriceText;

	@InjectView(R.id.widget_buy_view_price_buy_chapter_count)
	TextView chapterCountText;

	// 最终通过优惠券打折折扣
	@InjectView(R.id.widget_buy_last_discount_tv)
	TextView lastDiscountText;

	// 最终通过优惠券打折折扣容器
	@InjectView(R.id.widget_buy_last_discount_layout)
	View lastDiscountLayout;

	//自定义章节购买
	@InjectView(R.id.act_r2b_row_custom_buy_layout)
	View customBuyLayout;

	// 自定义最大代金券数
	@InjectView(R.id.act_r2b_row_custom_max_gold_num)
	TextView customMaxGoldText;

	//免费读本书
	@InjectView(R.id.act_r2b_row_free_read_this_book)
	View freeReadLayout;

	//限时充值折扣
	@InjectView(R.id.act_r2b_row_take_recharge_discount)
	View rechargeDiscountLayout;
	@InjectView(R.id.act_r2b_row_take_recharge_discount_title)
	TextView rechargeDiscountTitle;
	@InjectView(R.id.act_r2b_row_take_recharge_discount_content)
	TextView rechargeDiscountContent;

	//领取累计充值奖励
	@InjectView(R.id.act_r2b_row_take_recharge_total_award)
	View totalAwardLayout;

	@InjectView(R.id.act_r2b_row_take_recharge_total_award_title)
	TextView totalAwardTitle;
	@InjectView(R.id.act_r2b_row_take_recharge_total_award_content)
	TextView totalAwardContent;

	@InjectView(R.id.act_signle_buy_include_batch_buy_layout)
	protected View batchBuyLayout;

	@InjectView(R.id.act_batch_buy_top_ivmiddle)
	ImageView batchTopImage;

	/**
	 * Set to the default option by buildRechargeHelpText, by grid taps, or through
	 * setSelectedItem. updatePriceDisplay and the chapter-count label read its prices and text.
	 */
	protected volatile RechargeOption selectedItem;

	/**
	 * Looked up by id rather than injected, so it is null when the layout has no banner. Every use
	 * checks for null first.
	 */
	ImageView inviteBannerImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		singleBuyView.setOnClickListener(this);
		batchBuyLayout.setOnClickListener(this);
		buyGridView.setOnItemClickListener(this);
		buyButton.setOnClickListener(this);
		// The strike-through flag makes the original price render crossed out beside the
		// discounted price.
		oldPriceText = (TextView) findViewById(R.id.widget_buy_pay_need_old_tv);
		oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		inviteBannerImage = (ImageView) findViewById(R.id.cs_invite_banner_iv);
		if (inviteBannerImage != null) {
			inviteBannerImage.setOnClickListener(this);

			// The banner image comes from the cached app config; a missing config or empty URL
			// leaves the view without an image.
			AppConfig2 ac2 = CacheUtil.getAppConfig();
			if (ac2 != null && StringUtil.isNotEmpty(ac2.getA22())) {
				ImageLoaderUtil.displayPublicImage(ac2.getA22(), inviteBannerImage, R.drawable.ic_book_default_hor);
			}

		}


		customBuyLayout.setOnClickListener(this);
		freeReadLayout.setOnClickListener(this);
		rechargeDiscountLayout.setOnClickListener(this);
		totalAwardLayout.setOnClickListener(this);

	}

	/**
	 * 打开开通VIP页面
	 */
	protected final void openBatchBuyPage(){
		// 打开VIP页面

		Book book=getBook3();

		String bookTag="";

		if(book!=null&&book.isCartoonBook())
			bookTag="_漫画";
		else if(book!=null&&book.isMp3Book())
			bookTag="_音频";

		// Turns the class into a label for the VIP page's source tag. For example, the reading
		// page with a comic book gives "批量购买(阅读界面)_漫画"; any other class keeps its full class name.
		String buyPageName=getClass().getName();
		if(buyPageName.equals(BookDetailsActivity.class.getName())){
			buyPageName="书籍详情";
		}else if(buyPageName.equals(BookReadingActivityNew.class.getName())){
			buyPageName="阅读界面";
		}

		Intent intent = OpenVipActivity.createSingleBuyIntent(R2bActivity.this, "批量购买("+buyPageName+")"+bookTag);
		// This class's onActivityResult reacts only to 41393, so a result for 41394 is handled by
		// the superclass alone.
		startActivityForResult(intent, 41394);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == customBuyLayout) {
			AdStatHelper.addToDB(buildBatchEvent(StatAction.click, null, "自定义章节_button"));
			// 批量下载页面
			ChapterInfo chapterInfo = loadPayTypeAndRefresh(buildPageParams());
			Intent intent = BatchDownloadActivity.createIntentById(this, getBook3(), chapterInfo.getId());
			startActivityForResult(intent, 41393);
			dismissBatchPanel();
		}else if (v == freeReadLayout) {
			AdStatHelper.addToDB(buildBatchEvent(StatAction.click, null, "免费读本书_button"));
			openBatchBuyPage();
		}else if (v == rechargeDiscountLayout) {
			AdStatHelper.addToDB(buildBatchEvent(StatAction.click, null, "限时充值折扣_button"));
			startActivity(R1Activity.createIntent(this,getClass().getName()));
		}else if (v == totalAwardLayout) {
			AdStatHelper.addToDB(buildBatchEvent(StatAction.click, null, "领取累计充值奖励_button"));
			startActivity(R1Activity.createIntent(this,getClass().getName()));
		} else if (v == inviteBannerImage) {
			Book book = getBook3();
			if (book != null) {
				AdStatHelper.addToDB(buildBannerEvent(StatAction.click, null));
				BatchDownloadActivity.startInvitationExplain(this, book.getBookTitle(), book.getBookID());
			}
		} else if (v != singleBuyView && v != batchBuyLayout) {
			if (v == buyButton) {
				//	取消导航栏 如果有导航栏的情况下
				if (hasNavigationBar(R2bActivity.this)) {
					// 是否有虚拟键
					this.hideStatusBar();
					AppHandler.getTaskHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							hideNavigation();
						}
					}, 200);
				}
				// buyMode holds the count that onBuyCountChanged last stored, which is the
				// selected option's chapter count.
				batchBuyFromCurrent(buyMode);
				AdStatHelper.addToDB(buildBatchEvent(StatAction.click, null, "购买_button").addParamForAction("title", buyButton.getText()));
				StatUtil.logEvent("Read_Batch_Pur_Click", buyButton.getText().toString());

			}
		} else {
			// A tap on the backdrop or the batch layout closes the panel, but not while the
			// recharge child layout is showing.
			if (singleBuyChildLayout != null && singleBuyChildLayout.getVisibility() == View.VISIBLE) {
				Logger.e(tag, "充值弹窗还显示着呢！！！");
			} else {
				dismissBatchPanel();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == buyGridView) {
			// The click is logged before the count check, so taps on disabled options (count 0 or
			// -1) are still recorded.
			RechargeOption selectOption = (RechargeOption) batchAdapter.getItem(position).getData();
			if (selectOption == null)
				return;
			AdStatHelper.addToDB(buildBatchEvent(StatAction.click, null, "购买章节数_item").addParamForAction("itemName", selectOption.getText()));
			StatUtil.logEvent("Read_Batch_Item_Click", selectOption.getText());

			if (selectOption.getCount() == 0)
				return;
			if (selectOption.getCount() == -1)
				return;
			selectedItem = selectOption;
			int c = batchAdapter.getCount();
			// Only the tapped position stays selected; every other item's state is cleared before
			// the grid redraws.
			for (int i = 0; i < c; i++) {
				BatchBuyData data = (BatchBuyData) batchAdapter.getItem(i).getState();
				data.setSelected(i == position);
			}
			batchAdapter.notifyDataSetChanged();
			int count = selectOption.getCount();
			onBuyCountChanged(count);
			// Records the batch purchase so that a later recharge can resume it.
			recordBuyEvent(BuyType.batch_buy);
		} else {
			super.onItemClick(parent, view, position, id);
		}
	}

	/** Who follows the downloads of bought chapters; the comic reader does. */
	protected DownloadListener2 getDownloadListener() {
		// The default passes null as the listener to ChapterDownloadTask.startDownload.
		return null;
	}

	/** Which purchase the reader started last, to resume after a recharge. */
	protected BuyType buyType;

	/**
	 * Only stores the type; batchBuy and grid selections both set it to batch_buy.
	 */
	protected void recordBuyEvent(BuyType type) {
		this.buyType = type;
	}

	@Override
	protected int getContentView() {
		return R.layout.act_r2b;
	}

	// 批量下载列表准备完成
	protected void onBatchListReady(Book book, List<ChapterInfo> tasks) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Only the download-list request code is handled here; all others fall through to the
			// superclass call above.
			if (requestCode == 41393) {
				onBatchListReady(getBook3(), null);
			}
		}
	}

	@Override
	public void executeEvent(Event event) {
		super.executeEvent(event);
		if (event.getWhat() == DeviceInfo.eventVipSuccess) {
			// VIP免费通道开通成功
			if (!isClickAllowed(getClass().getName())) {
				return;
			}
			try {
				Book book = getBook3();
				ToastUtil.show(this, "免广告特权开通成功！");

				if(book!=null) {
					Map<String, String> fromMap = book.getFromMap();
					String fromSource = book.getFromSource();
					AdStatHelper.submit(PurchaseRecord.createByVip3(book.getBookID(), fromSource, fromMap));
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs in finally, so free-read visibility is refreshed from reloaded VIP info
				// even if the toast or submit throws.
				getBuyTypeName();
			}
		}
	}

	@Override
	public void executeMessage(Message message) {
		super.executeMessage(message);
	}

	/**
	 * Rebuilds the option grid. It finds defPos, the first chapter from the current index that
	 * still needs buying, then adds "后N" rows sized to what remains. For example, with 150
	 * chapters and defPos 30, range is 119: the 20, 50 and 100 rows are added, size is 120, and
	 * the 100 row is selected. With 60 chapters and defPos 30, range is 29: only the 20 row plus a
	 * "后30" row are added, and the latter is selected.
	 */
	private void buildRechargeHelpText() {
		final Book book = getBook3();
		if (book == null)
			return;
		if (inviteBannerImage != null && book.getBookType() == Book.BookType.ONLINE) {
			AppConfig2 ac2 = CacheUtil.getAppConfig();
			String url = null;
			if (ac2 != null) {
				url = ac2.getA22();
			}
			// The banner is hidden for comic and audio books, for books with score 0 or below, and
			// when no URL is configured.
			if (StringUtil.isEmpty(url) || book.isCartoonBook() || book.isMp3Book() || book.getBookScore() <= 0) {
				inviteBannerImage.setVisibility(View.GONE);
			} else {
				ImageLoaderUtil.displayImage2(url, inviteBannerImage);
				inviteBannerImage.setVisibility(View.VISIBLE);
			}
		}

		showRechargeLayout();

		if (batchAdapter == null)
			batchAdapter = new BatchBuyItemAdapter(this);

		batchAdapter.clearItems();

		int size = 0;
		// buildPageParams gives the current chapter index and retryPendingPay the chapter count,
		// which serves as the exclusive loop bound.
		int startIndex = buildPageParams();
		int chapterSize = retryPendingPay();

		String bookId = getBook3().getBookID();
		boolean free = getBook3().getBookScore() <= 0;

		int defPos = -1;

		for (int i = startIndex; i < chapterSize; i++) {
			ChapterInfo chapterInfo = loadPayTypeAndRefresh(i);
			if (chapterInfo == null)
				continue;
			if (batchStatus.get() == 2) {
				if (i != startIndex) {
					defPos = i;
					break;
				}
			} else {
				if (free) {
					if (!FileUtil.fileExist(ChapterPathUtil.getChapterPath(bookId, chapterInfo.getId()))) {
						defPos = i;
						break;
					}
				} else {
					// For paid books a chapter counts only if it costs coins, is not ad-unlocked
					// and has no stored file. These are the same three filters used by
					// buildBatchPrice, onBuyCountChanged and batchBuy.
					if (chapterInfo.getCoin() > 0 && !BookReadingActivityNew.isAdEnabled(chapterInfo.getId())) {
						if (!FileUtil.fileExist(ChapterPathUtil.getChapterPath(bookId, chapterInfo.getId()))) {
							defPos = i;
							break;
						}
					}
				}
			}

		}
		int defIdx = -1;
		// No chapter needs buying, so the grid stays empty and only the whole-book price is
		// prepared.
		if(defPos==-1){
			if (!book.notBatchBuy())
				loadPayTypes();
		}else {
			if (!book.notBatchBuy()) {
				// endIndex is the last chapter index, so range is the number of chapters after
				// defPos, and range + 1 includes defPos itself.
				int endIndex = retryPendingPay() - 1;
				int range = endIndex - defPos;
				// Each fixed row appears only when strictly more chapters remain than it covers.
				// defIdx moves to each row as it is added, so the largest added row becomes the
				// default.
				if (range > 20) {
					RechargeOption row2 = new RechargeOption("后" + 20 + adjustRechargeListHeight(), 20, defPos);
					batchAdapter.addItem(row2, new BatchBuyData(false));
					BuyView.PriceResult priceResult = buildBatchPrice(20, defPos, endIndex);
					BuyView.bindValue(row2, priceResult, book);
					// Only this 20-chapter row has its coupon text cleared after binding.
					row2.setCouponText("");
					defIdx = batchAdapter.getCount() - 1;
				}

				if (range > 50) {
					RechargeOption row5 = new RechargeOption("后" + 50 + adjustRechargeListHeight(), 50, defPos);
					batchAdapter.addItem(row5, new BatchBuyData(false));

					defIdx = batchAdapter.getCount() - 1;
					BuyView.PriceResult priceResult = buildBatchPrice(50, defPos, endIndex);
					BuyView.bindValue(row5, priceResult, book);
				}

				if (range > 100) {
					VipInfo vipInfo = CacheUtil.getVipInfo();
					boolean vip_free = getBook3().isVip() && vipInfo != null && vipInfo.getVipFreeTime() > 0;
					BatchBuyData buyData = new BatchBuyData(false);
					// The 100-chapter row hides its tag for VIP-free readers and for books with
					// score 0.
					if (vip_free || getBook3().getBookScore() == 0) {
						buyData.setShowTag(false);
					} else {
						buyData.setShowTag(true);
					}
					RechargeOption row10 = new RechargeOption("后" + 100 + adjustRechargeListHeight(), 100, defPos);
					batchAdapter.addItem(row10, buyData);

					defIdx = batchAdapter.getCount() - 1;
					BuyView.PriceResult priceResult = buildBatchPrice(100, defPos, endIndex);
					BuyView.bindValue(row10, priceResult, book);
				}
				// 未购买+1
				size = range + 1;
				if (size > 0) {
					// With fewer than three fixed rows, a row for all remaining chapters is
					// appended and becomes the default. With all three present, the 100 row stays
					// the default.
					if (batchAdapter.getCount() < 3) {
						if (size > 0) {
							RechargeOption row = new RechargeOption("后" + size + adjustRechargeListHeight(), size, defPos);
							batchAdapter.addItem(row, new BatchBuyData(false));

							BuyView.PriceResult priceResult = buildBatchPrice(size, defPos, endIndex);
							BuyView.bindValue(row, priceResult, book);
						}
						defIdx = batchAdapter.getCount() - 1;
					}
					if (defIdx == -1) {
						defIdx = 0;
					}
				}
				loadPayTypes();
			}
		}

		updateFreeReadVisibility();


		// The bounds check covers both the no-option case (-1) and an empty adapter. In those
		// cases size falls to 0 and the price display shows zeros.
		if (defIdx >= 0 && defIdx < batchAdapter.getCount()) {
			BatchBuyData buyData = (BatchBuyData) batchAdapter.getItem(defIdx).getState();
			buyData.setSelected(true);
			selectedItem = (RechargeOption) batchAdapter.getItem(defIdx).getData();
			size = selectedItem.getCount();
		} else {
			size = 0;
		}

		buyGridView.setAdapter(batchAdapter);
		buyGridView.setOnItemClickListener(this);
		onBuyCountChanged(size);
		// The button is disabled only when the scan found nothing to buy.
		if (defPos == -1) {
			buyButton.setEnabled(false);
		} else {
			buyButton.setEnabled(true);
		}

		if (batchAdapter != null) {
			for (int i = 0; i < batchAdapter.getCount(); i++) {
				RechargeOption selectOption = (RechargeOption) batchAdapter.getItem(i).getData();
				AdStatHelper.addToDB(buildBatchEvent(StatAction.view, null, "购买章节数_item").addParamForAction("itemName", selectOption.getText()));
				StatUtil.logEvent("Read_Batch_Item_PV", selectOption.getText());
			}
			// One column per option keeps all options on a single row.
			buyGridView.setNumColumns(batchAdapter.getCount());
		}

		AdStatHelper.addToDB(buildBatchEvent(StatAction.view, null, "购买_button").addParamForAction("title", buyButton.getText()));
		StatUtil.logEvent("Read_Batch_Pur_PV", buyButton.getText().toString());
		if (batchPriceInfo != null) {
			// Shows the coupon portion of the whole-book price, i.e. old price minus payable
			// price.
			customMaxGoldText.setText("" + batchPriceInfo.getCoupon());
		}
		AdStatHelper.addToDB(buildBatchEvent(StatAction.view, null, "自定义章节_button"));
		if (freeReadLayout.getVisibility() == View.VISIBLE) {
			AdStatHelper.addToDB(buildBatchEvent(StatAction.view, null, "免费读本书_button"));
		}
		if (rechargeDiscountLayout.getVisibility() == View.VISIBLE) {
			AdStatHelper.addToDB(buildBatchEvent(StatAction.view, null, "限时充值折扣_button"));
		}
		if (totalAwardLayout.getVisibility() == View.VISIBLE) {
			AdStatHelper.addToDB(buildBatchEvent(StatAction.view, null, "领取累计充值奖励_button"));
		}

	}

	/**
	 * Uses the whole chapter range with len equal to the chapter count, so every chargeable
	 * chapter is priced. The null check keeps it from being recalculated on later rebuilds.
	 */
	private void loadPayTypes() {
		if (batchPriceInfo == null) {
			batchPriceInfo = buildBatchPrice(retryPendingPay(), 0, retryPendingPay() - 1);
		}
	}

	private void getBuyTypeName() {
		// Reloads VIP info, then re-evaluates the free-read row against the fresh cache.
		new LoadVipTask(this) {
			@Override
			protected void onSuccess(Object t) throws Exception {
				super.onSuccess(t);
				R2bActivity.this.updateFreeReadVisibility();
			}
		}.execute();
	}

	private void updateFreeReadVisibility(){
		Book book=getBook3();
		if(book==null)
			return;

		boolean visible=false;

		// The free-read row is offered only for VIP books with a positive score whose reader has
		// no VIP free time left.
		if(book.isVip()&&book.getBookScore()>0){
			VipInfo vipInfo = CacheUtil.getVipInfo();
			boolean vipFlag = vipInfo != null && vipInfo.getVipFreeTime() > 0;
			if(!vipFlag)
				visible=true;
		}
		freeReadLayout.setVisibility(visible?View.VISIBLE:View.GONE);

	}

	public void setSelectedItem(RechargeOption selectedItem) {
		this.selectedItem = selectedItem;
	}

	/**
	 * Returns the book's unit word that ends each "后N" label, or an empty string when there is no
	 * book.
	 */
	private String adjustRechargeListHeight() {
		Book book = getBook3();
		if (book != null) {
			return book.getUnit1();
		}
		return "";
	}

	/**
	 * Walks chapters pos..endIndex and collects at most len chargeable ones, summing their coins
	 * as the original price. getPurchaseInfo then gives the payable amount and discount. For
	 * example, chapters of 10, 10 and 12 coins make price 32; if payNum is 28, coupon is 4, new
	 * price 28 and old price 32. Returns null only when there is no book.
	 */
	private BuyView.PriceResult buildBatchPrice(int len, int pos, int endIndex) {
		BuyView.PriceResult result = null;
		Book book = getBook3();
		if (book == null)
			return null;
		int price = 0, i = 0;
		List<ChapterInfo> list = new ArrayList<>();
		for (i = pos; i <= endIndex; i++) {
			ChapterInfo chapterInfo = loadPayTypeAndRefresh(i);
			if (chapterInfo == null)
				continue;
			if (chapterInfo.getCoin() <= 0) {
				continue;
			}
			if (BookReadingActivityNew.isAdEnabled(chapterInfo.getId()))
				continue;
			if (FileUtil.fileExist(ChapterPathUtil.getChapterPath(book.getBookID(), chapterInfo.getId())))
				continue;

			list.add(chapterInfo);
			price += chapterInfo.getCoin();
			if (list.size() >= len)
				break;
		}

		PurchaseInfo purchaseInfo = R2aActivity.getPurchaseInfo(list, price, book);

		int payNum = purchaseInfo.getPayNum();

		result = new BuyView.PriceResult();
		result.setCoupon(price - payNum);
		result.setNewPrice(payNum);
		result.setOldPrice(price);
		result.setDiscount(purchaseInfo.getDiscount());

		return result;
	}

	/**
	 * Once the slide-out ends, hides the batch layout and keeps the recharge child visible only if
	 * it already was.
	 */
	Animator.AnimatorListener hideAnimListener = new Animator.AnimatorListener() {

		@Override
		public void onAnimationStart(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			showBatchPanel(false, singleBuyChildLayout.getVisibility() == View.VISIBLE);
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}
	};

	/**
	 * Replaced only by a non-null list through setBatchItems.
	 */
	protected volatile List<ChapterItem> batchItems = null;

	/**
	 * Prevents addBookToCart and onBatchListReady2 from starting a second task while one is
	 * running. Each task clears it in onFinally.
	 */
	boolean taskRunning = false;

	/**
	 * The first flag controls the batch layout and the second the recharge child layout; either
	 * flag shows the backdrop. A non-null but empty adapter means nothing can be bought, so the
	 * panel is hidden and, unless a subclass intercepts, the reader gets a toast or the download
	 * list. A null adapter skips that check.
	 */
	protected void showBatchPanel(boolean showBatchPanel, boolean show) {
		boolean sb = showBatchPanel || show;
		if (sb) {
			if (batchAdapter != null && batchAdapter.getCount() == 0) {
				// 无可购买的
				singleBuyView.setVisibility(View.GONE);
				singleBuyChildLayout.setVisibility(View.GONE);
				batchBuyLayout.setVisibility(View.GONE);
				if (this.interceptAutoDownload()) {
					return;
				}
				if (batchStatus.get() == 2) {
					ToastUtil.show(this, "当前章节已是最后一章~");
				} else {
					// 打开下载列表
					ChapterInfo chapterInfo = loadPayTypeAndRefresh(buildPageParams());
					Intent intent = BatchDownloadActivity.createIntentById(this, getBook3(), chapterInfo.getId());
					startActivityForResult(intent, 41393);
					dismissBatchPanel();
				}
				return;
			}
			singleBuyView.setVisibility(View.VISIBLE);
			batchBuyLayout.setVisibility(showBatchPanel ? View.VISIBLE : View.GONE);
			singleBuyChildLayout.setVisibility(show ? View.VISIBLE : View.GONE);
		} else {
			singleBuyView.setVisibility(View.GONE);
			singleBuyChildLayout.setVisibility(View.GONE);
			batchBuyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * INVISIBLE, unlike GONE, keeps the views laid out. This lets reloadBalance measure
	 * batchBuyLayout's height before anything is shown.
	 */
	private void hideBatchPanel(boolean showBatchPanel, boolean show) {
		boolean sb = showBatchPanel || show;
		if (sb) {
			singleBuyView.setVisibility(View.INVISIBLE);
			batchBuyLayout.setVisibility(showBatchPanel ? View.INVISIBLE : View.GONE);
			singleBuyChildLayout.setVisibility(show ? View.INVISIBLE : View.GONE);
		} else {
			singleBuyView.setVisibility(View.GONE);
			singleBuyChildLayout.setVisibility(View.GONE);
			batchBuyLayout.setVisibility(View.GONE);
		}
	}

	public void reloadBalance() {
		// Without a network connection, only the dialog is shown; neither the pay types nor the
		// user are reloaded.
		if (!NetworkUtil.isAvailable(this)) {
			showNetWorkDialog("提示", "网络已断开,请设置网络");
			return;
		}
		// Fetches recharge promotions separately, which fill the discount and award rows through
		// applyPayType.
		loadPayTypes((Bundle) null);
		new RefreshUserTask(this, getUserIdOrDefault()) {

			@Override
			protected void onSuccess(User t) throws Exception {
				super.onSuccess(t);
				R2bActivity.this.buildRechargeHelpText();
				// After the first measurement the panel is shown and animated directly. Until then
				// it is laid out invisibly, and after a 50 ms delay plus a post on the layout its
				// height is read and used for the slide-in.
				if (R2bActivity.this.panelHeight > 0) {
					R2bActivity.this.showBatchPanel(true, false);
					R2bActivity.this.onStop2();
				} else {
					R2bActivity.this.hideBatchPanel(true, false);
					AppHandler.getTaskHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							batchBuyLayout.post(new Runnable() {
								@Override
								public void run() {
									R2bActivity.this.panelHeight = batchBuyLayout.getHeight();
									R2bActivity.this.showBatchPanel(true, false);
									R2bActivity.this.onStop2();
								}
							});
						}
					}, 50);
				}

				// Logs the page view and starts the page timer paired with dismissBatchPanel's
				// PageStat.onPause.
				Map<String, Object> map = R2bActivity.this.getPageHistoryMap();
				SupperActivity.putPageHistoryMap(map, PageTitles.getPage(getContext().getClass().getName()));
				AdStatHelper.addToDB(R2bActivity.this.buildBatchEvent(StatAction.view, null, PageKey.page_self.name()).addPageHistoryMap(map));
				PageStat.onResume(R2bActivity.this.pageStatKey);
				if (R2bActivity.this.inviteBannerImage != null) {
					AdStatHelper.addToDB(R2bActivity.this.buildBannerEvent(StatAction.view, null));
				}
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
				// Uses the application context for the toast.
				ToastUtil.show(SupperApplication.getInstance(), "余额刷新失败、请重试！");
			}

			@Override
			protected void onFinally() throws RuntimeException {
				R2bActivity.this.closeProgressDialog();
			}

			@Override
			protected void onPreExecute() throws Exception {
				super.onPreExecute();
				R2bActivity.this.showProgressDialog("");
			}

		}.setSyncVip(false).execute();

	}

	protected void addBookToCart(boolean hasChapter) {
		// A second call while a task is in flight is dropped, not queued.
		if (taskRunning) {
			return;
		}
		taskRunning = true;
		final Book book = getBook3();
		attachSfToBook(book);
		new AddToCartTask(this, book, hasChapter) {
			@Override
			protected void onSuccess(Object b) throws Exception {
				super.onSuccess(b);
				R2bActivity.this.onAddToCartSuccess();
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				// Runs whether or not adding to the cart succeeded: the cart event is reported,
				// the book list refreshed and the guard released, before the optional finish.
				EventReporter.report(book.getBookID(), EventType.Cart, book.getRequestId());
				R2bActivity.this.notifyBookListChanged();
				R2bActivity.this.taskRunning = false;
				if (isNeedClose())
					R2bActivity.this.finish();
			}
		}.execute();
	}

	protected final void attachSfToBook(Book book) {
		if (book == null)
			return;
		// Leaves the book's source event unchanged when the intent carries none.
		StatEvent statEvent = getSfByIntent();
		if (statEvent != null) {
			book.setBookSF(statEvent);
		}
	}

	protected void onAddToCartSuccess() {
	}

	/**
	 * Subclasses return true to stop the empty-panel path in showBatchPanel from toasting or
	 * opening the download list.
	 */
	protected boolean interceptAutoDownload() {
		return false;
	}

	protected void onBatchListReady2() {
		if (taskRunning) {
			return;
		}
		taskRunning = true;
		Book book = getBook3();
		// Saves the book and then finishes the activity in onFinally, so the activity closes even
		// if the save fails.
		new BookSaveTask2(this, book) {

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				R2bActivity.this.taskRunning = false;
				R2bActivity.this.finish();
			}

		}.execute();

	}

	private void updatePriceDisplay(int size) {
		// With no selection or a zero count, every price label shows 0 and the discount row is
		// hidden.
		if (selectedItem == null || size == 0) {
			oldPriceText.setVisibility(View.VISIBLE);
			buyPriceText.setText("0金币");
			newPriceText.setText(String.valueOf(0));
			oldPriceText.setText("0金币");
			lastDiscountText.setText("");
			lastDiscountLayout.setVisibility(View.GONE);
			return;
		}
		int newPrice = selectedItem.getNewPrice();
		int oldPrice = selectedItem.getOldPrice();
		// The crossed-out original price appears only when a real reduction exists.
		if (newPrice < oldPrice) {
			oldPriceText.setVisibility(View.VISIBLE);
		} else {
			oldPriceText.setVisibility(View.GONE);
		}
		// Both buyPriceText and oldPriceText show the original price; newPriceText shows the
		// amount actually paid.
		buyPriceText.setText(oldPrice + "金币");
		newPriceText.setText(String.valueOf(newPrice));
		oldPriceText.setText(oldPrice + "金币");

		String disCountText = selectedItem.getDiscountText();
		if (StringUtil.isNotEmpty(disCountText)) {
			lastDiscountText.setText(disCountText);
			lastDiscountLayout.setVisibility(View.VISIBLE);
		} else {
			lastDiscountText.setText("");
			lastDiscountLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Recounts from the current chapter index rather than from defPos, using the same filters as
	 * batchBuy, so the price shown matches what a purchase would take. Free books collect
	 * stored-file misses; paid books collect chargeable chapters and sum coins. The size check
	 * runs after each add, so a count of 0 still collects one chapter.
	 */
	private void onBuyCountChanged(int buyModel) {
		if (getBook3() == null) {
			return;
		}
		List<ChapterInfo> list = new ArrayList<>();
		List<ChapterInfo> downloadList = new ArrayList<>();
		int totalCoin = 0;
		int index = 0;
		int sumSize = 0;
		String gold1 = "";
		int total = retryPendingPay();
		int pos = buildPageParams();

		Book book = getBook3();
		String bookId = book.getBookID();
		boolean free = book.getBookScore() <= 0;

		loop:
		for (index = pos; index < total; index++) {
			ChapterInfo chapterInfo = loadPayTypeAndRefresh(index);
			if (chapterInfo == null)
				continue;
			if (free) {
				if (!FileUtil.fileExist(ChapterPathUtil.getChapterPath(bookId, chapterInfo.getId()))) {
					sumSize += chapterInfo.getSize();
					downloadList.add(chapterInfo);
					if (downloadList.size() >= buyModel)
						break;
				}
			} else {
				if (chapterInfo.getCoin() <= 0) {
					continue loop;
				}
				if (BookReadingActivityNew.isAdEnabled(chapterInfo.getId()))
					continue loop;
				if (FileUtil.fileExist(ChapterPathUtil.getChapterPath(bookId, chapterInfo.getId())))
					continue loop;
				sumSize += chapterInfo.getSize();
				list.add(chapterInfo);
				totalCoin += chapterInfo.getCoin();
				if (list.size() >= buyModel) {
					break loop;
				}
			}
		}
		// batchBuyFromCurrent later reads this inherited field as the count to buy.
		buyMode = buyModel;
		int p = getPayNum(list, totalCoin, book);
		final User user = CacheUtil.getUser();
		int goldNum = 0, coupon = 0;
		if (user != null) {
			goldNum = (int) user.getAndroidGoldNum();
			coupon = user.getCoupon();
		}
		VipInfo vipInfo = CacheUtil.getVipInfo();
		// A positive payable amount on a paid book gives either free download for VIP-free
		// readers, or buy versus recharge-and-buy based on canBuy with the current gold and coupon
		// balance. Otherwise the button reads as a free download.
		if (!free && p > 0) {
			boolean vip_free = getBook3().isVip() && vipInfo != null && vipInfo.getVipFreeTime() > 0;
			if (vip_free) {
				buyButton.setText("免费下载");
				batchTopImage.setImageResource(R.drawable.buy_for_batch_download);
			} else {
				boolean b = book.canBuy(goldNum, coupon, p);
				if (b) {
					buyButton.setText("立即购买");
				} else {
					buyButton.setText("充值并购买");
				}
				batchTopImage.setImageResource(R.drawable.buy_for_batch);
			}
		} else {
			buyButton.setText("免费下载");
			batchTopImage.setImageResource(R.drawable.buy_for_batch_download);
		}
		// The size suffix applies only to comic and audio books. Sums below 1024 are divided by
		// 1024 once and labelled K, so 512 shows 0.5K; larger sums are divided twice and labelled
		// M, so 3145728 shows 3M.
		if (getBook3().isCartoonBook() || getBook3().isMp3Book()) {
			if (sumSize > 0) {
				if (sumSize < 1024) {
					gold1 = "，" + NumberUtil.formatNumber(sumSize / 1024F) + "K";
				} else {
					gold1 = "，" + NumberUtil.formatNumber((float) sumSize * 1f / 1024f / 1024f) + "M";
				}
			}
		}
		if (selectedItem != null)
			chapterCountText.setText("(" + selectedItem.getText() + gold1 + ")");

		// The coupon balance is shown only when the book accepts more than coins and the user
		// actually has coupons.
		if (book.paySupportCoinOnly() || coupon <= 0) {
			freeGoldNumText.setText(String.format(Locale.getDefault(), "余额：%d 金币", goldNum));
		} else {
			freeGoldNumText.setText(String.format(Locale.getDefault(), "余额：%d 金币 + %d 代金券", goldNum, coupon));
		}

		updateRechargeSummary(list, totalCoin, getBook3());
		updatePriceDisplay(buyModel);
	}

	public int buildPageParams() {
		// Subclasses return the current chapter index here; every batch path reaches this method,
		// so it needs an override.
		throw new RuntimeException("1");
	}

	/**
	 * Subclasses return the chapter at an index, or null to have the scanning loops skip it.
	 */
	public ChapterInfo loadPayTypeAndRefresh(int startIndex) {
		throw new RuntimeException("2");
	}

	public Book getBook3() {
		throw new RuntimeException("3");
	}

	@Override
	protected Book getBook() {
		Book b = null;
		try {
			b = getBook3();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	public int retryPendingPay() {
		// Subclasses return the chapter count that bounds every scan in this class.
		throw new RuntimeException("4");
	}

	public void setBatchItems(List<ChapterItem> list) {
		if (list == null)
			return;
		this.batchItems = list;
	}

	protected int batchBuyFromCurrent(int buyCount) {
		// Starts buying from the current chapter, not from the default defPos.
		int pageIdx = buildPageParams();
		return batchBuy(buyCount, pageIdx);
	}

	protected int batchBuy(int buyCount, int chapterIdx) {
		// The recharge layout is prepared and the purchase recorded before any guard runs, so they
		// happen even when the method returns 0.
		showRechargeLayout();
		recordBuyEvent(BuyType.batch_buy);
		int total = retryPendingPay();
		if (total == 0) {
			ToastUtil.show(this, "helper.getChapterSize() is 0");
			return 0;
		}
		if (buyCount == 0) {
			ToastUtil.show(this, "请选择章节");
			return 0;
		}
		if (!NetworkUtil.isAvailable(this)) {
			showNetWorkDialog("提示", "网络已断开,请设置网络");
			return 0;
		}

		Book book = getBook3();
		attachSfToBook(book);

		List<ChapterInfo> otherList = new ArrayList<>();
		// 第一步免费下载
		if (getBook3().getBookScore() == 0) {
			for (int i = chapterIdx; i < total; i++) {
				ChapterInfo chapterInfo = loadPayTypeAndRefresh(i);
				if (chapterInfo == null)
					continue;
				if (FileUtil.fileExist(ChapterPathUtil.getChapterPath(book.getBookID(), chapterInfo.getId()))) {
					continue;
				}
				otherList.add(chapterInfo);
				if (otherList.size() >= buyCount) {
					break;
				}
			}
			if (otherList.size() > 0) {
				final User user = CacheUtil.getUser();
				String uId = "";
				if (user != null) {
					uId = user.getUserID();
				}
				for (ChapterInfo t : otherList) {
					ChapterDownloadTask.startDownload(
							this,
							getDownloadListener(),
							t,
							uId,
							getBook3());
				}
				ToastUtil.show(this, "已加入到下载列表!");
				dismissBatchPanel();
				if (book != null) {
					if (book.isCartoonBook() || book.isMp3Book())
						StatUtil.logEvent("Read_Nav_Click", "批量下载" + StatUtil.getBookTag(book));
				}
			}
			return otherList.size();
		}

		List<ChapterInfo> list = new ArrayList<>();

		boolean flag = false;
		int price = 0;

		// Same filters as buildBatchPrice and onBuyCountChanged: chapters with no coin cost,
		// ad-unlocked chapters and stored chapters are skipped.
		for (int i = chapterIdx; i < total; i++) {
			ChapterInfo chapterInfo = loadPayTypeAndRefresh(i);
			if (chapterInfo == null)
				continue;
			if (chapterInfo.getCoin() <= 0) {
				continue;
			}

			if (BookReadingActivityNew.isAdEnabled(chapterInfo.getId()))
				continue;

			if (FileUtil.fileExist(ChapterPathUtil.getChapterPath(book.getBookID(), chapterInfo.getId()))) {
				continue;
			}
			list.add(chapterInfo);
			price += chapterInfo.getCoin();
			if (list.size() >= buyCount) {
				break;
			}
		}

		final int buyCount1 = list.size();
		if (buyCount1 <= 0) {
			return 0;
		}
		int payPrice = getPayNum(list, price, book);

		final User user = CacheUtil.getUser();
		int goldNum = 0, coupon = 0;
		if (user != null) {
			goldNum = (int) user.getAndroidGoldNum();
			coupon = user.getCoupon();
		}
		VipInfo vipInfo = CacheUtil.getVipInfo();
		boolean vip_free = getBook3().isVip() && vipInfo != null && vipInfo.getVipFreeTime() > 0;

		// When the balance is short and the reader is not VIP-free, the recharge panel opens for
		// the payable amount and the method returns 0. The batch panel is closed and the summary
		// updated to match.
		if (vip_free || book.canBuy(goldNum, coupon, payPrice)) {
			// 已够充值直接购买
		} else {
			// 先进行充值，充值完成后在点击放行
			showRechargePanel(payPrice, 2);
			flag = true;
		}

		if (flag) {
			if (batchBuyLayout.getVisibility() == View.VISIBLE) {
				dismissBatchPanel();
			}
			updateRechargeSummary(list, price, getBook3());
			return 0;
		}

		// The network is checked again just before the paid request.
		if (!NetworkUtil.isAvailable(this)) {
			showNetWorkDialog("提示", "网络已断开,请设置网络");
			return 0;
		}

		if (book != null) {
			if (book.isCartoonBook() || book.isMp3Book())
				StatUtil.logEvent("Read_Nav_Click", "批量购买" + StatUtil.getBookTag(book));
		}


		// Runs asynchronously, so the returned count is the number of chapters requested, not a
		// confirmed purchase.
		new BatchBuyTask(this, getBook3(), list, payPrice) {
			@Override
			protected void onPreExecute() throws Exception {
				super.onPreExecute();
				R2bActivity.this.showProgressDialog("");
			}

			@Override
			protected void onSuccess(Object success) throws Exception {
				super.onSuccess(success);

				// Any result other than Boolean.TRUE ends here silently: no downloads, toast or
				// balance reload.
				if (!Boolean.TRUE.equals(success)) {
					return;
				}

				String userId = R2bActivity.this.getUserIdOrDefault();
				// Bought chapters are downloaded through the application's default message sender,
				// using the user id or the device id.
				for (ChapterInfo t : getChapters()) {
					ChapterDownloadTask.startDownload(
							BaseApplication.getDefaultMessageSender(),
							R2bActivity.this.getDownloadListener(),
							t,
							userId,
							getBook());
				}
				String msg = "购买成功!";
				if (isVipFree()) {
					msg = "下载成功";
				}
				ToastUtil.show(SupperApplication.getInstance(), msg);
				// After success the book goes to the cart, both panels close, the balance is
				// reloaded and subclasses are notified with the bought chapters.
				R2bActivity.this.addBookToCart(false);
				R2bActivity.this.hideRechargeLayout();
				R2bActivity.this.dismissBatchPanel();
				R2bActivity.this.loadUserInfo(userId);
				R2bActivity.this.onBatchListReady(getBook(), getChapters());

				AdStatHelper.addToDB(R2bActivity.this.buildBatchEvent(StatAction.purchase, null, "金币消耗").addParamForAction("gold", getPayNum()));
				StatUtil.logEvent("Read_Batch_Purchase", "" + getPayNum());

			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				// An insufficient-coin failure opens the recharge dialog; any other exception goes
				// to the task's default handling.
				if (e instanceof CoinNotEnoughException) {
					R2bActivity.this.showRechargeDialog(); // 余额不足
				} else {
					super.onException(e);
				}
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				R2bActivity.this.closeProgressDialog();
			}
		}.execute();
		return buyCount1;
	}

	protected final String getUserIdOrDefault() {
		User user = CacheUtil.getUser();
		String userId = "";
		if (user != null) {
			userId = user.getUserID();
		}
		// Falls back to the cached device id when there is no user or the user id is empty.
		if (StringUtil.isEmpty(userId)) {
			userId = DeviceInfo.getCachedDeviceId();
		}
		return userId;
	}

	public final StatRecord buildBatchEvent(StatAction action, Object actionParams, String target) {
		StatRecord r = StatRecord.getNewInstance();
		r.setPage(PageKey.batch_buy_dialog.name());
		r.setParentPage(getParentPage());
		r.addParamForPage(getCurPageParams());
		// Action parameters are stored as Gson JSON only when given; every caller here passes
		// null.
		if (actionParams != null) {
			r.setActionParams(GsonUtil.getGson().toJson(actionParams));
		}
		r.setAction(action.name());
		r.setTarget(target);
		return r;
	}

	private final StatRecord buildBannerEvent(StatAction action, Object actionParams) {
		StatRecord r = StatRecord.getNewInstance();
		r.setPage(PageKey.mfyd_banner_advert.name());
		r.setParentPage(getParentPage());
		// The book id is attached only when a book is available.
		if (getBook3() != null) {
			r.addParamForPage("book_id", getBook3().getBookID());
		}
		if (actionParams != null) {
			r.setActionParams(GsonUtil.getGson().toJson(actionParams));
		}
		r.setAction(action.name());
		r.setTarget("BANNER_button");
		return r;
	}

	// 显示批量购买面板并调整横幅高度
	private void onStop2() {
		// Logs the popup view, fades in the backdrop and slides the panel in only after its height
		// is known. 600 ms later the banner is resized to a 990:120 ratio, so a width of 1080
		// gives a height of round(130.9) = 131.
		StatUtil.logEvent("Read_Batch_PV", "弹窗" + StatUtil.getBookTag(getBook3()));
		AnimationUtil.fadeIn(singleBuyView, null);
		if (panelHeight > 0)
			AnimationUtil.slideIn(batchBuyLayout, panelHeight, null);
		if (inviteBannerImage != null) {
			inviteBannerImage.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						int w = inviteBannerImage.getWidth();
						if (w > 0) {
							int h = Math.round(w * 120 / 990f);
							UriUtil.setLayoutParamsByPX(inviteBannerImage, w, h);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 600);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes a visible batch panel instead of the activity; the repeat-count check
		// ignores auto-repeat from a held key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && batchBuyLayout.getVisibility() == View.VISIBLE) {
			dismissBatchPanel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public final void dismissBatchPanel() {
		// Each part animates out only if visible. hideAnimListener then sets the final visibility
		// once the slide-out ends.
		if (singleBuyView.getVisibility() == View.VISIBLE) {
			AnimationUtil.fadeOut(singleBuyView, null);
		}
		if (batchBuyLayout.getVisibility() == View.VISIBLE) {
			// Ends the page timer started in reloadBalance.
			PageStat.onPause(pageStatKey, PageStat.get_act_sr(PageKey.batch_buy_dialog.name(), null));
			AnimationUtil.slideOut(batchBuyLayout, panelHeight, hideAnimListener);
		}
	}

	@Override
	protected void onRechargeLayoutHidden() {
		// While the batch layout is still visible, hiding the recharge layout leaves the panel
		// open; otherwise everything is hidden.
		if (batchBuyLayout != null && batchBuyLayout.getVisibility() == View.VISIBLE) {
			return;
		}
		showBatchPanel(false, false);
	}

	protected void loadPayTypes(Bundle bundle) {
		new LoadPayTypeTask(this) {
			@Override
			protected void onSuccess(Object result) throws Exception {
				super.onSuccess(result);
				PayConfig payConfig = (PayConfig) result;
				// The bundle given to setExtras is passed on to applyPayType through getExtras.
				if(payConfig!=null)
					R2bActivity.this.applyPayType(payConfig,getExtras());
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
			}
		}.setExtras(bundle).execute();
	}

	protected void applyPayType(PayConfig payConfig, Bundle ext){
		if (payConfig == null)
			return;
		DiscountInfo discountInfo=payConfig.getDiscount();
		RewardDetail rewardDetail=payConfig.getRewardDetail();

		// A valid discount shows the discount row, with its content as the discount value divided
		// by 10 followed by "折". This branch leaves the award row's visibility as it was.
		if(discountInfo!=null&&discountInfo.isValid()){
			rechargeDiscountLayout.setVisibility(View.VISIBLE);

			if(rewardDetail!=null){
				rechargeDiscountTitle.setText(rewardDetail.getRewardDesc());
			}
			rechargeDiscountContent.setText((discountInfo.getDiscount()/10)+"折");
		}else{
			rechargeDiscountLayout.setVisibility(View.GONE);
			if(rewardDetail!=null){
				List<RewardConfig> rcList=rewardDetail.getRewardConfigs();
				RewardConfig notPayReConfig=null;
				// Picks the first reward config whose recharge status is 0 and shows it in the
				// award row.
				for(int i=0;i<rcList.size();i++){
					RewardConfig rc=rcList.get(i);
					if(rc.getRechargeStatus()==0){
						notPayReConfig=rc;
						break;
					}
				}

				if(notPayReConfig!=null){
					totalAwardLayout.setVisibility(View.VISIBLE);
					totalAwardTitle.setText(notPayReConfig.getRewardDesc());

					String reDesc=notPayReConfig.getRewardDetails();
					// Without reward details, the text falls back to the reward amount followed by
					// its type description.
					if(StringUtil.isEmpty(reDesc)){
						reDesc=notPayReConfig.getRewardNum()+notPayReConfig.getRewardTypeDesc();
					}

					totalAwardContent.setText(reDesc);
				}else{
					totalAwardLayout.setVisibility(View.GONE);
				}

			}else{
				totalAwardLayout.setVisibility(View.GONE);
			}

		}
	}


}
