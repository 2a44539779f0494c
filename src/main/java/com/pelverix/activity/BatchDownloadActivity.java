/*
 * Lets the reader pick chapters of one book, shows what they would cost, then buys the paid ones
 * and queues downloads for all of them. On create, the book and a start chapter (by index, or by
 * id resolved later) come from the intent extras. If the book has a positive score, the
 * bought-chapter list is refreshed before the chapter list is loaded. The chapter list is split
 * into groups of twenty in an expandable list with a pinned header. Every check change, from a
 * child, a group, the header checkbox or select-all, ends in getBuyTypeName, which recomputes the
 * totals and the buy button. startBuy then pays through BatchBuyTask, queues downloads, and
 * returns a chapter index to the caller.
 */
package com.pelverix.activity;

import analytics.AdStatHelper;
import analytics.PurchaseRecord;
import app.device.DeviceInfo;
import dialog.ChoiceDialog;
import app.download.BuyedListTask;
import exception.CoinNotEnoughException;
import holder.ChildState;
import app.ui.holder.GroupState;
import network.RequestException;
import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;
import types.BuyAction;
import mode.LoadMode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarConfig;
import com.core.sdk.core.Event;
import com.core.sdk.core.Logger;
import com.core.sdk.core.UITask;
import com.core.sdk.ui.adapter.ListItem;
import com.core.sdk.ui.adapter.StateListener;
import com.pelverix.R;
import com.pelverix.adapter.BatchDownloadChildAdapter;
import com.pelverix.adapter.BatchDownloadGroupAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.signlebuy.BuyView;
import com.pelverix.model.AppConfig2;
import com.pelverix.model.ChapterGroup;
import com.pelverix.model.ChapterInfo;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.model.Book;
import com.pelverix.task.BatchBuyTask;
import app.download.ChapterDownloadTask;
import com.pelverix.task.ChapterInfoListTask;
import com.pelverix.task.UserInfoSyncTask;
import com.pelverix.util.FileUtil;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.StatUtil;
import com.pelverix.util.ThemeUtil;
import com.pelverix.util.UserManager;
import com.pelverix.widget.PinnedHeaderExpandableListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kit.DensityUtil;
import kit.ExceptionUtil;
import kit.FileHelper;
import kit.GsonUtil;
import kit.NetworkUtil;
import kit.NumberUtil;
import kit.StringUtil;
import kit.ToastUtil;
import kit.UriUtil;

import roboguice.inject.InjectView;

/**
 * 章节批量下载
 *
 */
public class BatchDownloadActivity extends R2aActivity
        implements View.OnClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnGroupCollapseListener,
        ExpandableListView.OnGroupExpandListener, PinnedHeaderExpandableListView.OnHeaderUpdateListener {


    /**
     * The action string set here is what finishWithIndex later checks to decide which index to
     * hand back to the caller.
     */
    public static Intent createIntentByIndex(Context context, Book book, int chapterIndex) {
        Intent intent = new Intent(context, BatchDownloadActivity.class);
        intent.setAction("ACTION_BY_CHAPTER_INDEX");
        Bundle bundle = new Bundle();
        bundle.putSerializable("book", book);
        bundle.putInt("chapter_index", chapterIndex);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * With this action no chapter_index extra is stored, so the getInt default of -1 applies and
     * loadChapters resolves the index from chapter_id once the list arrives.
     */
    public static Intent createIntentById(Context context, Book book, String chapterID) {
        Intent intent = new Intent(context, BatchDownloadActivity.class);
        intent.setAction("ACTION_BY_CHAPTER_ID");
        Bundle bundle = new Bundle();
        bundle.putSerializable("book", book);
        bundle.putString("chapter_id", chapterID);
        intent.putExtras(bundle);
        return intent;
    }


    /**
     * Plain list built with a child adapter. refreshGroups hides it as soon as chapters are loaded
     * and shows the expandable list in its place.
     */
    @InjectView(R.id.act_batch_download_normal_lv)
    ListView normalListView;

    BatchDownloadChildAdapter normalAdapter;

    @InjectView(R.id.act_batch_download_expand_lv)
    PinnedHeaderExpandableListView expandListView;

    /**
     * Found by id rather than injected, so it may be null when the layout lacks the banner. Every
     * use is guarded by the null check in onCreate.
     */
    ImageView bannerView;

    @InjectView(R.id.act_signle_buy_buy_count)
    TextView buyCountView;

    @InjectView(R.id.act_signle_buy_buy_price)
    TextView buyPriceView;

    @InjectView(R.id.act_signle_buy_buy_price_unit)
    TextView buyPriceUnitView;

    @InjectView(R.id.act_signle_buy_buy_price_new)
    TextView buyPriceNewView;

    @InjectView(R.id.act_signle_buy_buy_free_gold_num)
    TextView freeGoldView;

    @InjectView(R.id.act_signle_buy_buy_btn)
    TextView buyButton;

    @InjectView(R.id.act_signle_buy_include_child_layout)
    View childLayout;

    /**
     * Owns every group and child state. The totals, selectAll, startBuy and the pinned header all
     * read check flags through it.
     */
    BatchDownloadGroupAdapter groupAdapter = null;

    /**
     * Position in the chapters list of the chapter the page was opened for. It is -1 until
     * resolved when the intent carried only a chapter id. It marks the child that gets the extra
     * ChildState flag and the group scrolled to.
     */
    private int chapterIndex = 0;

    private Book book = null;

    /**
     * Replaced in onCreate by the book's getUnit1. It is used in the group labels and the total
     * line.
     */
    String chapterUnit = "章";

    /**
     * Set only by a successful, non-empty chapter load. refreshGroups and buildGroups return early
     * or are never reached while it is null.
     */
    List<ChapterInfo> chapters = null;

    /**
     * Fires when a group item reports a state change. positions[0] is the group position, whose
     * checked state is then copied down to its children.
     */
    StateListener<ChapterGroup, GroupState> groupStateListener = new StateListener<ChapterGroup, GroupState>() {
        @Override
        public void onStateChanged(ListItem<ChapterGroup, GroupState> item, View view, int... positions) {
            loadPayTypeAndRefresh(positions[0]);
        }
    };

    /**
     * Any child change resets the top select label back to select_all, so the next tap checks
     * everything rather than clearing. The totals are then recomputed.
     */
    StateListener<ChapterInfo, ChildState> childStateListener = new StateListener<ChapterInfo, ChildState>() {
        @Override
        public void onStateChanged(ListItem<ChapterInfo, ChildState> item, View view, int... positions) {
            com.core.sdk.core.ActionBarConfig config = getActionBarMenu();
            TextView selectAllTextView = (TextView) config.getChildItemView(0);
            selectAllTextView.setTag(SelectAction.select_all.name());
            selectAllTextView.setText("全选");
            getBuyTypeName();

        }
    };

    /**
     * Names stored as the select label's tag. onActionBarClick reads the tag to decide whether the
     * tap checks or unchecks every chapter.
     */
    public static enum SelectAction {
        select_all, cancel
    }

    /**
     * May read the extras before onCreate does. The null check keeps the book from being read
     * twice, and onCreate repeats the same guard. The select item starts with the select_all tag.
     */
    @Override
    protected ActionBarConfig onActionBarCreate() {
        if (book == null) {
            book = (Book) getIntent().getExtras().getSerializable("book");
            chapterIndex = getIntent().getExtras().getInt("chapter_index", -1);
        }
        String unit = (book != null ? book.getUnit2() : "");
        ActionBarConfig actionBarConfig = new ActionBarConfig("选择" + unit);
        TextView selectAllTextView = getTopTextView("全选", 16);
        selectAllTextView.setTextColor(ThemeUtil.getTextColor());
        selectAllTextView.setTag(SelectAction.select_all.name());

        ActionBarConfig.ActionBarItem selectAllActionBarItem = new ActionBarConfig.ActionBarItem(selectAllTextView);

        selectAllActionBarItem.setClickable(true);

        List<ActionBarConfig.ActionBarItem> actionBarItems = new ArrayList<ActionBarConfig.ActionBarItem>();

        actionBarItems.add(selectAllActionBarItem);

        actionBarConfig.setItems(actionBarItems);
        return actionBarConfig;
    }


    // 选择或者取消操作
    @Override
    public void onActionBarClick(View view) {
        // The tag, not the visible text, drives the toggle. Each branch flips both tag and text so
        // the next tap does the opposite.
        super.onActionBarClick(view);
        if (!(view instanceof TextView)) {
            return;
        }
        TextView v = (TextView) view;
        String currentAction = (String) v.getTag();
        if (StringUtil.isEmpty(currentAction)) {
            return;
        }

        SelectAction action = SelectAction.valueOf(currentAction);

        if (action == SelectAction.select_all) {
            selectAll(true);
            v.setTag(SelectAction.cancel.name());
            v.setText("取消");
        } else if (action == SelectAction.cancel) {
            selectAll(false);
            v.setTag(SelectAction.select_all.name());
            v.setText("全选");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both onCreate and onActionBarCreate load the book and index only when the book field is
        // still null.
        hideNavigation();
        super.onCreate(savedInstanceState);
        doNothing();
        if (book == null) {
            Bundle bundle = getIntent().getExtras();
            book = (Book) bundle.getSerializable("book");

            chapterIndex = bundle.getInt("chapter_index", -1);
        }
        // Adapter layout mode: 2 for audio books, 1 for cartoon books, 0 for all others. Audio is
        // tested first, so a book reporting both gets 2.
        int bookType = 0;

        if (book != null) {
            chapterUnit = book.getUnit1();
            if (book.isMp3Book()) {
                bookType = 2;
            } else if (book.isCartoonBook()) {
                bookType = 1;
            }
        }
        singleBuyView.setVisibility(View.GONE);
        buyButton.setOnClickListener(this);
        groupAdapter = new BatchDownloadGroupAdapter(this, chapterUnit, bookType);
        expandListView.setAdapter(groupAdapter);
        expandListView.setOnGroupClickListener(this);
        expandListView.setOnChildClickListener(this);
        expandListView.setOnGroupExpandListener(this);
        expandListView.setOnGroupCollapseListener(this);
        expandListView.setOnHeaderUpdateListener(this);
        // Starts the loading chain. It either loads chapters at once or first refreshes the bought
        // list, and the groups appear only after that chain finishes.
        buildRechargeHelpText();
        normalAdapter = new BatchDownloadChildAdapter(this, bookType);
        normalListView.setAdapter(normalAdapter);
        // The pinned header's checkbox reports here. Out-of-range positions are ignored. Otherwise
        // the group's flag is set and copied to its children, just as a group item change does.
        expandListView.setCallBackListener(new PinnedHeaderExpandableListView.CallBackListener() {
            @Override
            public void onCheckChanged(int groupPosition, boolean cuChecked) {
                if (groupPosition < 0 || groupPosition >= groupAdapter.getGroupCount()) return;
                ListItem<ChapterGroup, GroupState> listItem = groupAdapter.getGroup(groupPosition);
                listItem.getState().setChecked(cuChecked);
                loadPayTypeAndRefresh(groupPosition);
            }
        });
        bannerView = (ImageView) findViewById(R.id.cs_invite_banner_iv);
        if (bannerView != null) {
            if (book != null) {
                AppConfig2 appConfig2 = UserManager.getAppConfig2();
                String bannerImg = appConfig2 != null ? appConfig2.getA22() : null;
                // The banner shows only when the config has an image and the book is a plain text
                // book with a score above zero. A null book skips this and leaves the layout's own
                // visibility.
                if (StringUtil.isEmpty(bannerImg) || book.isCartoonBook() || book.isMp3Book() || book.getBookScore() <= 0f) {
                    bannerView.setVisibility(View.GONE);
                } else {
                    ImageLoaderUtil.displayPublicImage(bannerImg, bannerView, R.drawable.ic_book_default_hor);
                    bannerView.setVisibility(View.VISIBLE);
                }
            }
            // A view record is written whenever the banner view exists, even when it was just
            // hidden.
            AdStatHelper.addToDB(buildBannerEvent(StatAction.view, null));
            bannerView.setOnClickListener(this);
            // Posted so the width is read after layout. The height keeps the 990:120 ratio. For
            // example, width 1080 gives round(1080 × 120 / 990) = round(130.9) = 131 px. A width
            // of 0 leaves the size unchanged.
            bannerView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        int width = bannerView.getWidth();
                        if (width > 0) {
                            float srcWidth = 990;
                            float srcHeight = 120;
                            int newHeight = Math.round((width * srcHeight) / srcWidth);
                            UriUtil.setLayoutParamsByPX(bannerView, width, newHeight);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Resolves the target activity by class name at run time. If that class is absent, the stack
     * trace is printed and nothing starts.
     */
    public static void startInvitationExplain(Context context, String bookName, String bookID) {
        try {
            Class cls = Class.forName("com.pelverix.xsmfyd.activity.InvitationFriendExplainActivity");
            Intent intent = new Intent(context, cls);
            intent.putExtra("bookName", bookName);
            intent.putExtra("bookId", bookID);
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A banner tap logs a click record and opens the invitation page. It is ignored while no
        // book is set.
        if (v == bannerView) {
            Book book = getBook2();
            if (book == null) {
                return;
            }
            AdStatHelper.addToDB(buildBannerEvent(StatAction.click, null));
            String bookId = book.getBookID();
            startInvitationExplain(this, book.getBookTitle(), bookId);
            return;
        }
        if (v == childLayout)
            return;
        // Logs the buy-button stat first, then buys with showRecharge true, so a short balance
        // opens the recharge amount instead of buying.
        if (v == buyButton) {
            reportBuyAction(BuyAction.custom_buy);
            startBuy(true);
            return;
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (groupAdapter != null) {
            groupAdapter.destory();
        }
        if (normalAdapter != null) {
            normalAdapter.destory();
        }
        // The page-view event is sent on every destroy, tagged with the book. The adapters are
        // released before it.
        StatUtil.uploadEvent("Read_Batch_PV", "列表" + StatUtil.buildPageTag(book));
    }


    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // A chapter found on disk is forced unchecked, so it never counts or gets bought.
        // Otherwise the check flips. Returning true consumes the click.
        ListItem<ChapterInfo, ChildState> child = groupAdapter.getChild(groupPosition, childPosition);
        ChildState state = child.getState();
        boolean downloaded = Boolean.valueOf(isChapterDownloaded(child.getData()));
        if (downloaded) {
            state.setChecked(false);
        } else {
            state.setChecked(!state.isChecked());
        }
        groupAdapter.notifyDataSetChanged();
        getBuyTypeName();
        return true;
    }


    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning false lets the list perform its own expand or collapse, which then calls the
        // two listeners below.
        return false;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        // Keeping the expanded flag in the group state lets updateHeader pick the right arrow for
        // the pinned header.
        groupAdapter.getGroup(groupPosition).getState().setExpanded(false);
        expandListView.setSelectedGroup(groupPosition);
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        groupAdapter.getGroup(groupPosition).getState().setExpanded(true);
        expandListView.setSelectedGroup(groupPosition);
    }

    /**
     * 加载章节
     */
    private void loadChapters(String bookID, boolean showDialog) {
        // The chapter list arrives in onSuccess. An empty or null list leaves chapters as it was
        // and draws nothing. The progress dialog shows only when showDialog is true, but onFinally
        // closes it either way.
        new ChapterInfoListTask(this, bookID) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleChapters((List<ChapterInfo>) o);
            }

            protected void handleChapters(List<ChapterInfo> chapters) throws Exception {
                super.onSuccess(chapters);
                if (chapters == null || chapters.size() == 0) return;
                BatchDownloadActivity.this.chapters = chapters;
                // 没有chapterIndex时根据chapter_id查找
                if (chapterIndex < 0) {
                    // A case-insensitive id match sets chapterIndex to that position. If no
                    // chapter matches, the index stays -1. After a match, scanning stops once more
                    // than 100 chapters that are paid, not ad-unlocked and not on disk have been
                    // counted.
                    String chapterID = getIntent().getExtras().getString("chapter_id");
                    boolean bookIDFinded = false;
                    int chapterCount = 0;
                    for (int i = 0; i < BatchDownloadActivity.this.chapters.size(); i++) {
                        ChapterInfo info = BatchDownloadActivity.this.chapters.get(i);
                        if (chapterID != null && chapterID.equalsIgnoreCase(info.getId())) {
                            chapterIndex = i;
                            bookIDFinded = true;
                        }
                        if (!bookIDFinded) continue;
                        if (info.getCoin() <= 0) {
                            continue;
                        }
                        if (BookReadingActivityNew.isAdEnabled(info.getId())) {
                            continue;
                        }
                        if (isChapterDownloaded(info)) {
                            continue;
                        }
                        if (++chapterCount > 100) {
                            break;
                        }
                    }
                } else {
                    // With a known index this loop only counts chapters and stops past 100.
                    // Neither chapterIndex nor the list is changed here.
                    int chapterCount = 0;
                    for (int i = chapterIndex; i < BatchDownloadActivity.this.chapters.size(); i++) {
                        ChapterInfo info = BatchDownloadActivity.this.chapters.get(i);

                        if (info.getCoin() <= 0) {
                            continue;
                        }
                        if (BookReadingActivityNew.isAdEnabled(info.getId())) {
                            continue;
                        }
                        if (isChapterDownloaded(info)) {
                            continue;
                        }
                        if (++chapterCount > 100) {
                            break;
                        }
                    }
                }

                refreshGroups();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if (showDialog) {
                    showProgressDialog("加载中...");
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        }.execute();
    }

    /**
     * 刷新GroupAdapter
     */
    private void refreshGroups() {
        // Needs chapters to be loaded. It swaps the plain list for the expandable one, shows the
        // select item and fills in the totals.
        if (chapters == null || chapters.size() == 0) return;
        buildGroups();
        com.core.sdk.core.ActionBarConfig config = getActionBarMenu();
        expandListView.setVisibility(View.VISIBLE);
        normalListView.setVisibility(View.GONE);
        getBuyTypeName();
        config.getChildItemView(0).setVisibility(View.VISIBLE);
    }

    /**
     * 添加Group
     */
    private boolean addGroup(ChapterGroup group, int index, boolean isAllDownloaded) {
        // The end title is 1-based for display and the end index 0-based. For example, the group
        // closed at ii = 39 reads "40" and has endIndex 39.
        group.setEndTitle((index + 1) + "");
        group.setEndIndex(index);
        group.setAllDownloaded(isAllDownloaded);
        GroupState groupState = new GroupState();
        groupState.setChecked(false);
        // True when the start chapter falls inside this group's range. buildGroups uses it to
        // choose the group scrolled to.
        boolean bl = chapterIndex >= group.getStartIndex() && chapterIndex <= group.getEndIndex();
        groupState.setExpanded(false);
        groupAdapter.addItemGroup(group, groupState, groupStateListener);
        return bl;
    }

    /**
     * Copies the group's checked flag to every child not marked downloaded. Downloaded children
     * are forced unchecked. It relies on the downloaded flag captured in buildGroups, not on a
     * fresh disk check.
     */
    private void loadPayTypeAndRefresh(int groupPosition) {
        ListItem<ChapterGroup, GroupState> group = groupAdapter.getGroup(groupPosition);

        int childCount = group.getData().getChildCount();

        for (int ii = 0; ii < childCount; ii++) {
            ListItem<ChapterInfo, ChildState> child = groupAdapter.getChild(groupPosition, ii);
            ChildState childState = child.getState();
            if (childState.isDownloaded()) {
                childState.setChecked(false);
            } else {
                childState.setChecked(group.getState().isChecked());
            }
        }
        groupAdapter.notifyDataSetChanged();
        getBuyTypeName();
    }


    /**
     * Scans every child of every group. checkedCount counts all checked chapters. Ad-unlocked ones
     * add neither cost nor size. Free ones add size only for cartoon or audio books. Paid ones add
     * their coins and go into willBuyChapters. For example, checked chapters costing 0, 10 and 15
     * give checkedCount 3, needCoins 25 and two chapters to buy.
     */
    private void getBuyTypeName() {
        int groupCount = groupAdapter.getGroupCount();

        Book book = getBook2();

        if (book == null) {
            return;
        }

        boolean isComic = book.isCartoonBook();
        boolean isMp3Book = book.isMp3Book();

        List<ChapterInfo> willBuyChapters = new ArrayList<ChapterInfo>();
        int checkedCount = 0, needCoins = 0;
        int allSize = 0;

        for (int i = 0; i < groupCount; i++) {
            ChapterGroup group = groupAdapter.getGroup(i).getData();
            int childCount = group.getChildCount();
            for (int c = 0; c < childCount; c++) {
                ListItem<ChapterInfo, ChildState> listItem = groupAdapter.getChild(i, c);
                ChildState childState = listItem.getState();
                ChapterInfo chapterInfo = listItem.getData();
                if (childState == null) continue;
                if (childState.isChecked()) {
                    checkedCount++;
                    if (BookReadingActivityNew.isAdEnabled(chapterInfo.getId())) {
                        continue;
                    }
                    if (chapterInfo.getCoin() <= 0) {
                        if (isComic || isMp3Book) {
                            allSize += chapterInfo.getSize();
                        }
                        continue;
                    }
                    willBuyChapters.add(chapterInfo);
                    needCoins += chapterInfo.getCoin();
                    if (isComic || isMp3Book) {
                        allSize += chapterInfo.getSize();
                    }
                }
            }
        }

        updateBuyText(checkedCount, willBuyChapters, needCoins, allSize);
        updateRechargeSummary(willBuyChapters, needCoins, getBook2());
    }

    /**
     * 检测是否有VIP免费时间,及是否是VIP图书
     */
    private boolean hasVipFreeTime() {
        // True only for a VIP book while the VIP info reports a free time above zero. A missing
        // VIP info counts as no free time.
        long vipFreeTime = 0;
        if (book != null && book.isVip()) {
            VipInfo vipInfo = UserManager.getVipInfo();
            if (vipInfo != null) {
                vipFreeTime = vipInfo.getVipFreeTime();
            }
        }
        return vipFreeTime > 0;
    }


    /**
     * 是否已经下载
     */
    private boolean isChapterDownloaded(ChapterInfo chapterInfo) {
        // A text chapter counts as downloaded when its file exists and is over 10 bytes long. For
        // audio books the answer comes from the mp3 path alone. If that check throws, the
        // text-file result stands. It reads the book field, so the book must be set.
        File chapterContentFile = new File(FileUtil.getChapterFilePath(book.getBookID(),
                chapterInfo.getId()));
        boolean b = (chapterContentFile.exists() && chapterContentFile.isFile() && chapterContentFile.length() > 10);
        if (!book.isMp3Book()) return b;
        String mp3FaceURI = FileUtil.getChapterMp3Path(book.getBookID(), chapterInfo.getId());
        try {
            b = FileHelper.fileExist(mp3FaceURI);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * 根据是否为选中或者取消选中
     */
    private void selectAll(boolean ck) {
        // Downloaded children keep their state. The group flag changes only when the group still
        // has something to download, which keeps fully downloaded headers unchecked.
        int groupCount = groupAdapter.getGroupCount();
        for (int ii = 0; ii < groupCount; ii++) {
            ChapterGroup group = groupAdapter.getGroup(ii).getData();
            int childCount = group.getChildCount();
            for (int c = 0; c < childCount; c++) {
                ChildState cs = groupAdapter.getChild(ii, c).getState();
                if (cs == null) continue;
                if (cs.isDownloaded()) continue;
                cs.setChecked(ck);
            }
            if (!group.isAllDownloaded()) {
                groupAdapter.getGroup(ii).getState().setChecked(ck);
            }
        }
        groupAdapter.notifyDataSetChanged();
        getBuyTypeName();
    }

    @Override
    public void executeEvent(Event event) {
        super.executeEvent(event);

        // An eventRechargeSuccess event closes the recharge layout, then records the recharge from
        // the event's _gold_ and _money_ extras. A missing or unparsable value is caught and
        // nothing is recorded.
        if (event.getWhat() == DeviceInfo.eventRechargeSuccess) {
            Logger.e("HW_PAY_TAG_DEBUG", "BatchDownloadActivity.executeEvent()");
            postRunOnUi(new UITask(this, event) {
                @Override
                public void run() {
                    try {
                        closeRechargeLayout("1");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Event evt = (Event) this.getData();
                        if (evt == null) return;
                        if (!isClickAllowed(this.getClass().getName())) return;
                        Map map = evt.getExtra();
                        if (map == null || !map.containsKey("_gold_")) return;
                        Book book = getBook2();
                        if (book == null) return;
                        Map<String, String> statMap = book.getFromMap();
                        String fromNew = book.getFromSource();
                        PurchaseRecord record = PurchaseRecord.createByRecharge3(book.getBookID(), fromNew, statMap);
                        record.setGold(Integer.parseInt((String) map.get("_gold_")));
                        record.setMoney(Float.parseFloat((String) map.get("_money_")));
                        AdStatHelper.submit(record);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return;
        }

        // After the bound phone's user changes, the user info is reloaded for the current user id.
        // It is skipped when there is no user or the id is empty.
        if (event.getWhat() == DeviceInfo.EVENT_PHONE_BOUND_USER_CHANGED) {
            User user = UserManager.getUser();
            if (user == null)
                return;
            String userID = user.getUserID();
            if (StringUtil.isEmpty(userID))
                return;
            loadUserInfo(userID);
            return;
        }
    }

    private void startBuy(boolean showRecharge, String... args) {
        Logger.e("HW_PAY_TAG_DEBUG", "BatchDownloadAllTask.processStartBuy(1)");
        List<ChapterInfo> chapterInfos = new ArrayList<ChapterInfo>();
        // Only getPromoCount passes "1", marking a retry after a recharge. It changes the message
        // shown when coins are still short.
        final String taskFrom = args != null && args.length > 0 ? args[0] : "";
        int groupCount = groupAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            ChapterGroup group = groupAdapter.getGroup(i).getData();
            int childCount = group.getChildCount();
            for (int c = 0; c < childCount; c++) {
                ListItem<ChapterInfo, ChildState> listItem = groupAdapter.getChild(i, c);
                ChildState childState = listItem.getState();
                // Chapters are checked on disk again here, so a chapter saved since the list was
                // built is not bought twice.
                if (childState != null && childState.isChecked() && !isChapterDownloaded(listItem.getData())) {
                    chapterInfos.add(listItem.getData());
                }
            }
        }
        if (chapterInfos.size() == 0) {
            ToastUtil.show(this, "请选择要下载的章节！");
            return;
        }
        if (!NetworkUtil.isAvailable(this)) {
            ToastUtil.show(this, "网络不可用");
            return;
        }
        List<ChapterInfo> needPayChapters = new ArrayList<ChapterInfo>();
        List<ChapterInfo> freeChapters = new ArrayList<ChapterInfo>();
        pendingChapterIndex = -1;
        ChapterInfo item;
        int size = chapterInfos.size(), payCoins = 0;
        for (int i = 0; i < size; i++) {
            item = chapterInfos.get(i);
            // The index returned to the caller is the first selected chapter, in list order, at or
            // after the start chapter. Failing that, it is the first selected one. For example,
            // with start 5 and selected indexes 2, 7 and 9, it is 7. With only 1 and 2 selected,
            // it is 1.
            if (pendingChapterIndex == -1 && item.getTmpChapterIndex() >= chapterIndex) {
                pendingChapterIndex = item.getTmpChapterIndex();
            }
            if (item.getCoin() <= 0) {
                freeChapters.add(item);
                continue;
            }
            // Ad-unlocked chapters are treated as free. They are downloaded without payment, as
            // are chapters priced at zero or less.
            if (BookReadingActivityNew.isAdEnabled(item.getId())) {
                freeChapters.add(item);
                continue;
            }
            needPayChapters.add(item);
            payCoins += item.getCoin();
        }
        if (pendingChapterIndex == -1) {
            pendingChapterIndex = chapterInfos.get(0).getTmpChapterIndex();
        }
        final int _size = needPayChapters.size();

        int needGolds = calculateGold(needPayChapters, payCoins, getBook2());

        if (_size > 0) {
            Book book = getBook2();
            User user = UserManager.getUser();
            int gold = 0;
            int coupon = 0;
            if (user != null) {
                gold = (int) user.getAndroidGoldNum();
                coupon = user.getCoupon();
            }
            VipInfo vipInfo = UserManager.getVipInfo();
            boolean hasVipFreeTime = false;
            // During VIP free time the balance check is skipped and the buy is sent whatever the
            // balance.
            if (getBook2().isVip() && vipInfo != null && vipInfo.getVipFreeTime() > 0) {
                hasVipFreeTime = true;
            }
            if (!hasVipFreeTime) {
                // When coins fall short and showRecharge is true, the recharge amount is set and
                // the method returns. Free chapters from the same selection are then not queued
                // either. With showRecharge false the buy is still sent, and the server's reply
                // decides.
                if (!book.canBuy(gold, coupon, needGolds) && showRecharge) {
                    setBuyAmount(needGolds, 2);
                    updateRechargeSummary(needPayChapters, payCoins, getBook2());
                    Logger.e("HW_PAY_TAG_DEBUG", "BatchDownloadAllTask.processStartBuy(2)");
                    return;
                }
            }
            Logger.e("HW_PAY_TAG_DEBUG", "BatchDownloadAllTask.startDownload()");
            new BatchBuyTask(this, this.book, needPayChapters, needGolds) {

                @Override
                protected void onSuccess(Object o) throws Exception {
                    handlePurchaseResult((Boolean) o);
                }

                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    showProgressDialog("处理中...");
                }

                // A false result ends here without downloads or finishing. On true, the task's
                // chapters are queued, the recharge layout is hidden, the page finishes and the
                // user info is refreshed.
                protected void handlePurchaseResult(Boolean availableToBuy) throws Exception {
                    super.onSuccess(availableToBuy);
                    if (!availableToBuy) {
                        return;
                    }
                    User user = UserManager.getUser();
                    String userID = "";
                    if (user != null) {
                        userID = user.getUserID();
                    }
                    List<ChapterInfo> chapterInfos = this.getChapters();
                    for (ChapterInfo info : chapterInfos) {
                        ChapterDownloadTask.startDownload(BatchDownloadActivity.this, getTopBar(), info, userID,
                                BatchDownloadActivity.this.book);
                    }

                    String msg;
                    if (hasVipFreeTime()) {
                        msg = "下载完成!";
                    } else {
                        msg = "购买成功!";
                    }
                    ToastUtil.show(SupperApplication.getInstance(), msg);
                    hideRechargeLayout();

                    finishWithIndex(pendingChapterIndex);

                    loadUserInfo(userID);
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    Logger.e("HW_PAY_TAG_DEBUG", "BatchDownloadAllTask.onException(),stack=" + ExceptionUtil.getStackTrace(e));
                    // A coin shortfall opens the recharge dialog. After a recharge retry it shows
                    // a delay notice instead. A request error offers a retry without the recharge
                    // prompt. Other errors go to the task's default handling.
                    if (e instanceof CoinNotEnoughException) {
                        if ("1".equals(taskFrom)) {
                            BatchDownloadActivity.this.showRechargeDialog("充值成功，金币到账或因网络影响而延迟，请耐心等待");
                        } else {
                            showRechargeDialog();
                        }
                    } else if (e instanceof RequestException) {
                        Bundle args = new Bundle();
                        SupperActivity.showChoiceDialog(BatchDownloadActivity.this, "提示", "请求出错,是否重试?", args, new ChoiceDialog.ChoiceDialogListener() {
                            @Override
                            public void onOK(Bundle args) {
                                startBuy(false);
                            }


                            @Override
                            public void onCancel(Bundle args) {

                            }
                        }, "取消", "重试");
                    } else {
                        super.onException(e);
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    closeProgressDialog();
                }
            }.execute();
        }

        // Free chapters are queued at once. The page finishes here only when nothing needs paying.
        // Otherwise a successful purchase finishes it later.
        if (freeChapters.size() > 0) {

            User user = UserManager.getUser();
            String userID = "";
            if (user != null) {
                userID = user.getUserID();
            }

            for (ChapterInfo info : freeChapters) {
                ChapterDownloadTask.startDownload(this, getTopBar(), info, userID,
                        this.book);
            }
            if (_size == 0) {
                finishWithIndex(pendingChapterIndex);
            }
            ToastUtil.show(this, "已加入到下载队列");

        }

        // For cartoon books the reading page is told how many chapters were handled, free plus
        // paid. The event is sent as soon as the buy starts, before the purchase result arrives.
        if (getBook2() != null && getBook2().isCartoonBook()) {
            // 通知漫画阅读页本次处理的章节数
            Event event = new Event(getLocation(), findLocation(CartoonReadingActivity.class));
            event.setWhat(DeviceInfo.EVENT_CARTOON_BATCH_CHAPTERS_HANDLED);
            event.setData(String.valueOf(freeChapters.size() + _size));
            sendEvent(event);
        }
    }

    private void finishWithIndex(int index) {
        Intent intent = new Intent();

        // When opened by index, the caller gets back its own chapter_index extra, defaulting to 0.
        // Otherwise it gets the index worked out in startBuy.
        if ("ACTION_BY_CHAPTER_INDEX".equalsIgnoreCase(getIntent().getAction())) {
            intent.putExtra("start_chapter_id_index", getIntent().getIntExtra("chapter_index", 0));
        } else {
            intent.putExtra("start_chapter_id_index", index);
        }

        setResult(RESULT_OK, intent);

        finish();
    }

    private void buildRechargeHelpText() {
        // A book scoring zero or less loads chapters at once with a dialog. Otherwise the bought
        // list is loaded from the server first. Its onFinally then loads chapters whatever the
        // outcome, without opening a second dialog.
        if (book.getBookScore() <= 0) {
            loadChapters(book.getBookID(), true);
            return;
        }
        new BuyedListTask(this, book.getBookID(), LoadMode.load_by_server) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("加载中...");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                loadChapters(BatchDownloadActivity.this.book.getBookID(), false);
            }

            @Override
            protected boolean isOpened() {
                return false;
            }
        }.execute();
    }


    @Override
    protected int getContentView() {
        return R.layout.act_batch_download;
    }


    @Override
    public View getPinnedHeaderView() {
        LayoutInflater inflater = this.getLayoutInflater();
        View layout = inflater.inflate(R.layout.item_batch_down_group, null);
        // The header is a group row fixed at 51 dp tall, converted to pixels for the screen's
        // density.
        int height = DensityUtil.dip2px(this, 51);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        layout.setLayoutParams(lp);
        return layout;
    }


    @Override
    public void updateHeader(View header, int groupPosition) {
        if (groupAdapter.getGroupCount() <= 0) return;
        // A negative position falls back to the first group. With no groups at all the header is
        // left as it is.
        if (groupPosition < 0) groupPosition = 0;
        ImageView expand = (ImageView) header.findViewById(R.id.item_batch_down_group_iv);
        CheckBox checkBox = (CheckBox) header.findViewById(R.id.item_batch_down_group_status_select_cb);
        TextView downloaded = (TextView) header.findViewById(R.id.item_batch_down_group_status_download_tv);
        TextView groupTitle = (TextView) header.findViewById(R.id.item_batch_down_group_title_tv);
        GroupState groupState = groupAdapter.getGroup(groupPosition).getState();
        checkBox.setChecked(groupState.isChecked());
        if (groupState.isExpanded()) {
            expand.setImageResource(R.drawable.ic_arrow_new_down);
        } else {
            expand.setImageResource(R.drawable.ic_arrow_new_up);
        }
        ChapterGroup group = groupAdapter.getGroup(groupPosition).getData();
        // The title reads as the start and end numbers around a dash, with the book's unit. For
        // example, "第21-40" followed by the unit.
        groupTitle.setText("第" + group.getStartTitle() + "-" + group.getEndTitle() + getBook2().getUnit1());
        // A fully downloaded group hides its checkbox and also clears the stored checked flag, so
        // it cannot feed checks down to its children.
        if (group.isAllDownloaded()) {
            downloaded.setVisibility(View.VISIBLE);
            checkBox.setChecked(false);
            checkBox.setVisibility(View.GONE);
            groupState.setChecked(false);
        } else {
            downloaded.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
        }
    }


    private void buildGroups() {

        // Builds the groups once. Later calls return while groups exist, so a reload does not
        // duplicate them.
        if (groupAdapter.getGroupCount() > 0) return;

        ChapterGroup group = null;
        int downloadedCount = 0;
        int checkedIndex = 0;

        for (int ii = 0; ii < chapters.size(); ii++) {
            if (group == null) {
                group = new ChapterGroup();
                group.setStartTitle((ii + 1) + "");
                group.setStartIndex(ii);
                downloadedCount = 0;
            }

            ChapterInfo info = chapters.get(ii);
            boolean downloaded = isChapterDownloaded(info);
            if (downloaded) downloadedCount++;
            group.addItemChild(info, new ChildState(false, chapterIndex == ii, downloaded), childStateListener);
            // A group closes at 20 children or at the last chapter. For example, 45 chapters give
            // groups 1-20, 21-40 and 41-45.
            if (group.getChildCount() >= 20
                    || ii == chapters.size() - 1) {
                // The group is marked all downloaded when every child was found on disk. The group
                // holding chapterIndex becomes the one selected. If none holds it, the first group
                // is selected.
                boolean bl = addGroup(group, ii, downloadedCount == group.getChildCount());
                if (bl) {
                    checkedIndex = groupAdapter.getGroupCount() - 1;
                }
                group = null;
            }
        }
        groupAdapter.notifyDataSetChanged();
        expandListView.setSelectedGroup(checkedIndex);
    }


    private void updateBuyText(int allChapterCount, List<ChapterInfo> purchaseChapterList, int coins, float size) {
        Book book = getBook2();

        if (book == null) {
            return;
        }

        boolean isComic = book.isCartoonBook();

        String buyInfoString = String.format(Locale.getDefault(),
                "合计：%d" + chapterUnit,
                allChapterCount);

        if (isComic || book.isMp3Book()) {
            // Size is in bytes, shown in megabytes to two places. For example, 3,145,728 bytes
            // becomes 3.00M.
            buyInfoString = buyInfoString + " (" + NumberUtil.formatNumber(size / 1024 / 1024, 2) + "M) ";
        }

        VipInfo vipInfo = UserManager.getVipInfo();

        // With nothing checked the button is disabled and asks for a selection, and the price
        // reads 0 gold.
        if (allChapterCount == 0) {
            buyCountView.setText(buyInfoString);
            Paint priceViewPaint = buyPriceView.getPaint();
            priceViewPaint.setFlags(priceViewPaint.getFlags()
                    | Paint.STRIKE_THRU_TEXT_FLAG);
            buyPriceView.setText("0");

            buyPriceView.setVisibility(View.GONE);
            buyPriceUnitView.setVisibility(View.GONE);
            buyPriceNewView
                    .setText(String.format(Locale.getDefault(), "%d金币", 0));
            buyButton.setEnabled(false);
            buyButton.setText("请选择" + book.getUnit2());
            return;
        }

        buyButton.setEnabled(true);

        int goldCount = calculateGold(purchaseChapterList, coins, getBook2());

        int freeGold = 0;
        int coupon = 0;
        User user = UserManager.getUser();

        if (user != null) {
            freeGold = (int) user.getAndroidGoldNum();
            coupon = user.getCoupon();
        }

        boolean hasVipFreeTime = false;
        if (getBook2().isVip() && vipInfo != null && vipInfo.getVipFreeTime() > 0) {
            hasVipFreeTime = true;
        }

        // The button offers a plain download when the cost is zero, no coins are due, VIP free
        // time applies or the book scores zero. The shown cost is then 0.
        if (goldCount <= 0 || coins <= 0 || hasVipFreeTime || getBook2() != null && getBook2().getBookScore() == 0) {
            buyButton.setText("立即下载");
            goldCount = 0;
        } else {
            if (book.canBuy(freeGold, coupon, goldCount)) {
                buyButton.setText("立即购买");
            } else {
                buyButton.setText("余额不足，充值并购买");
            }
        }

        buyCountView.setText(buyInfoString);

        // When the list price differs from what is charged, the list price stays visible with a
        // strike-through. For example, three chapters listing at 45 coins with a discount of 10
        // each charge 30, and 45 appears struck out.
        if (coins == goldCount) {
            buyPriceView.setVisibility(View.GONE);
            buyPriceUnitView.setVisibility(View.GONE);
        } else {
            buyPriceView.setVisibility(View.VISIBLE);
            buyPriceUnitView.setVisibility(View.VISIBLE);
            Paint priceViewPaint = buyPriceView.getPaint();
            priceViewPaint.setFlags(priceViewPaint.getFlags()
                    | Paint.STRIKE_THRU_TEXT_FLAG);
            buyPriceView.setText(coins + "");
            buyPriceView.setTextColor(getResources().getColor(R.color.col_919191));
        }

        // Reused to style the new price. It is true only when VIP free time exists and the charge
        // differs from the list price, whatever the book's VIP flag.
        if (vipInfo != null && vipInfo.getVipFreeTime() > 0
                && goldCount != coins) {
            hasVipFreeTime = true;
        } else {
            hasVipFreeTime = false;
        }

        buyPriceNewView
                .setText(String.format(Locale.getDefault(), "%d金币", goldCount));
        BuyView.setStyleText(hasVipFreeTime, buyPriceNewView, book);
        // Coupons appear in the balance only when the book accepts more than coins and the user
        // holds at least one.
        if (!book.paySupportCoinOnly() && coupon > 0) {
            freeGoldView.setText(String.format(Locale.getDefault(),
                    "余额：%d 金币 + %d 代金券", freeGold, coupon));
        } else {
            freeGoldView.setText(String.format(Locale.getDefault(), "余额：%d 金币", freeGold));
        }
    }


    /**
     * Set in startBuy to the chapter to return to. finishWithIndex reads it only when the page was
     * not opened by index.
     */
    int pendingChapterIndex = -1;


    @Override
    protected int getPromoCount(String orderID) {
        // Called after a recharge. It syncs user info with a delay, recomputes totals, then
        // retries the buy without the recharge prompt and with the "1" marker. It returns 1
        // whether or not a user exists, and without a user nothing is retried.
        User user = UserManager.getUser();
        Logger.e("HW_PAY_TAG_DEBUG", "BatchDownloadActivity.handOnRecDialogClose()");
        if (user != null) {
            new UserInfoSyncTask(this, user.getUserID()) {

                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    showProgressDialog("");
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    closeProgressDialog();
                    try {
                        getBuyTypeName();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logger.e("HW_PAY_TAG_DEBUG", "BatchDownloadActivity.processStartBuy() started");
                    startBuy(false, "1");
                }
            }.requestDelay().execute();
        }
        return 1;
    }

    @Override
    protected void onRechargeLayoutHidden() {
        // Keeps the single-buy view hidden whenever the recharge layout closes.
        if (singleBuyView == null) {
            return;
        }
        if (singleBuyView.getVisibility() != View.GONE)
            singleBuyView.setVisibility(View.GONE);
    }

    public Book getBook2() {
        return book;
    }

    /** Records a click of the batch-buy page's buy button, with the kind of buy. */
    private void reportBuyAction(BuyAction action) {
        StatRecord statRecord = StatRecord.getNewInstance();
        statRecord.setPage(PageKey.batch_buy_dialog.name());
        statRecord.setParentPage(getParentPage());
        if (getBook2() != null) statRecord.addParamForPage("book_id", getBook2().getBookID());
        statRecord.setAction(StatAction.click.name());
        statRecord.setTarget(action.name());
        AdStatHelper.addToDB(statRecord);
    }

    /**
     * The gold the chosen chapters cost: nothing while the book is free for a time, the discounted
     * chapter price for each while it is discounted, else the chapters' own prices.
     */
    private int calculateGold(List<ChapterInfo> chapters, int payCoins, Book book) {
        // A null book keeps the list price. A free book costs 0. A discounted book charges a flat
        // price per chapter. For example, 4 chapters at a discount price of 5 cost 20, whatever
        // payCoins is.
        if (book == null) return payCoins;
        if (book.hasFree()) return 0;
        if (book.hasDiscount()) return chapters.size() * book.getDiscountGoldNum();
        return payCoins;
    }

    private final StatRecord buildBannerEvent(StatAction action, Object params) {
        StatRecord statRecord = StatRecord.getNewInstance();
        statRecord.setPage(PageKey.mfyd_banner_advert.name());
        statRecord.setParentPage(getParentPage());
        if (getBook2() != null) statRecord.addParamForPage("book_id", getBook2().getBookID());
        // Extra parameters are stored as their Gson JSON form. Both current callers pass null, so
        // none is added.
        if (params != null) {
            statRecord.setActionParams(GsonUtil.getGson().toJson(params));
        }
        statRecord.setAction(action.name());
        statRecord.setTarget("BANNER_button");
        return statRecord;
    }

    @Override
    protected void onUserInfoLoaded() {
        super.onUserInfoLoaded();
        User user = UserManager.getUser();
        if (user != null) {
            Book book = getBook2();
            String freeGoldStr = "";
            // Unlike updateBuyText, this shows the coupon count for any book that is not
            // coin-only, even when that count is zero.
            if (book != null && book.paySupportCoinOnly()) {
                freeGoldStr = String.format(Locale.getDefault(),
                        "余额：%d 金币", (int) user.getAndroidGoldNum());
            } else {
                freeGoldStr = String.format(Locale.getDefault(),
                        "余额：%d 金币 + %d 代金券", (int) user.getAndroidGoldNum(),
                        user.getCoupon());
            }
            freeGoldView.setText(freeGoldStr);
        }
    }
}
