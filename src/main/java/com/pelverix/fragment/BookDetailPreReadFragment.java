package com.pelverix.fragment;

import app.detail.BookDetailData;

import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;

import analytics.AdStatHelper;
import analytics.StatEvent;

import reporting.EventReporter;

import event.EventType;

import app.device.DeviceInfo;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.core.sdk.core.UITask;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.listview.ScrollbarListView;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.adapter.BookListAdapter;
import com.pelverix.adapter.UserOtherLikeAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.Book;
import com.pelverix.model.ChapterContent2;
import com.pelverix.model.ChapterInfo;
import com.pelverix.model.GlobalConfig;
import com.pelverix.task.ChapterPreviewTask;
import com.pelverix.util.StatUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kit.GsonUtil;
import kit.StringUtil;
import kit.ToastUtil;

import roboguice.inject.InjectView;

/**
 * {@link BookDetailsActivity}里面中间内容块
 * <p>
 * 包括试读章节、大家都在看、书友还关注、作品信息
 */
public class BookDetailPreReadFragment extends SuperFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Kept so that bindCartoonFlag can look up flag views by id.
     */
    private View rootView;
    /**
     * Ids of related-list items already reported as viewed. The set is created on first tracking
     * and cleared on every bind, so each new data set is reported again.
     */
    private HashSet<String> exposedFriendIds;
    private HashSet<String> exposedEverybodyIds;
    /**
     * Both animators are built on first use and reused on later toggles.
     */
    private Animator expandAnimator;
    private Animator collapseAnimator;
    /**
     * Read only when the related-list card is flushed.
     */
    private String seriesId;
    private String listId;

    @InjectView(R.id.fg_pre_read_book_chapter_title_tv)
    TextView chapterTitleTv;
    @InjectView(R.id.fg_pre_read_book_chapter_content_root_layout)
    RelativeLayout chapterContentRootLayout;             // content容器
    @InjectView(R.id.fg_pre_read_book_chapter_content_tv)
    TextView chapterContentTv;                           // 上半部
    @InjectView(R.id.act_detail_my_scrollView)
    NestedScrollView scrollView;
    @InjectView(R.id.act_book_detail_everybody_look_layout)
    View everybodyLookLayout;
    @InjectView(R.id.act_book_detail_everybody_look_horizontal_list)
    ScrollbarListView everybodyLookList;
    @InjectView(R.id.act_book_detail_related_lv)
    FamiliarRecyclerView relatedList;
    @InjectView(R.id.act_book_detail_user_like_layout)
    View userLikeLayout;
    @InjectView(R.id.act_book_detail_pub_info)
    View pubInfoLayout;
    @InjectView(R.id.act_book_detail_pub_desc)
    TextView pubDescTv;
    @InjectView(R.id.act_book_detail_pub_indicator)
    ImageView pubIndicator;
    @InjectView(R.id.fg_pre_read_book_chapter_content_layer_layout)
    RelativeLayout contentLayerLayout;                  //  全文按钮容器
    @InjectView(R.id.fg_pre_read_book_chapter_content_display_all_tv)
    TextView displayAllTv;
    @InjectView(R.id.fg_pre_read_book_chapter_read_next_layout)
    RelativeLayout readNextLayout;                      // 进入下一章按钮容器;

    /**
     * Taken from bookDetail in bindData and null until non-null data has been bound. The click
     * handlers and the friends-card flush dereference it.
     */
    Book book;
    private BookListAdapter bookListAdapter;
    private BookDetailData bookDetail;

    private final String everybodyLookTitle = "大家都在看";
    private final String friendsAlsoFollowTitle = "书友还关注";
    private final String relatedListTitle = "相关书单";

    UserOtherLikeAdapter userOtherLikeAdapter = null;

    /**
     * Gates the scroll listener, so no exposure is tracked until bindData has run with non-null
     * data.
     */
    private boolean dataLoaded = false;
    /**
     * Viewport height of the scroll view, read on the first scroll. If it is still 0 then, it is
     * read again on the next scroll.
     */
    private int scrollHeight = 0;
    /**
     * A set, so a card seen on many scroll events is reported once per flush.
     */
    private HashSet<String> pendingCardNames = new HashSet<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // Reset for a freshly created view, so that cards and items on it are tracked from
        // scratch.
        dataLoaded = false;
        if (exposedFriendIds != null) {
            exposedFriendIds.clear();
        }
        if (exposedEverybodyIds != null) {
            exposedEverybodyIds.clear();
        }
        if (this.getArguments() != null) {
            // The "data" argument is optional. Without it, bookDetail keeps its current value and
            // bindData may hide the lists until the event delivers data.
            this.bookDetail = (BookDetailData) this.getArguments().getSerializable("data");
        }
        displayAllTv.setOnClickListener(this);
        readNextLayout.setOnClickListener(this);
        this.bookListAdapter = new BookListAdapter(getActivity());
        this.everybodyLookList.setAdapter(this.bookListAdapter);
        this.everybodyLookList.setOnItemClickListener(this);

        userOtherLikeAdapter = new UserOtherLikeAdapter(getActivity());
        relatedList.setAdapter(userOtherLikeAdapter);
        relatedList.setOnItemClickListener(new FamiliarRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(FamiliarRecyclerView parent, View view, int position) {
                // The position indexes the adapter items, and their data is cast to Book.
                Book item = (Book) userOtherLikeAdapter.getItemAt(position).getData();
                Intent intent = BookDetailsActivity.newIntent(getActivity(), item, BookDetailsActivity.class.getSimpleName());
                // Attaches a source marker to the intent before the detail screen starts.
                SupperActivity.putSfToIntent(StatEvent.create("026"), intent);
                startActivity(intent);
                // The value comes from this fragment's book, not from the clicked item.
                trackEvent("Book_Detail_Friends", book.getUnit3ByBookType());
                Map<String, Object> map = item.buildParamsMap();
                map.put("card_title", friendsAlsoFollowTitle);
                StatRecord statRecord = buildEvent(StatAction.click, friendsAlsoFollowTitle + "_item", map);
                AdStatHelper.addToDB(statRecord);
            }
        });
        relatedList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Visible items are checked again whenever the list's scroll state changes, so
                // items moved into view are reported.
                trackFriendsExposure();
            }
        });

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (!dataLoaded) {
                    return;
                }
                if (scrollHeight == 0) {
                    scrollHeight = scrollView.getHeight();
                }
                // This is the bottom edge of the viewport in content coordinates. With scrollY 300
                // and scrollHeight 1000 it is 1300, and a card counts as seen once its top is
                // above 1300.
                int tmpTop = scrollY + scrollHeight;            // 下线
                if (userLikeLayout.getVisibility() == View.VISIBLE) {
                    if (tmpTop > userLikeLayout.getTop()) {     // 书友还关注
                        pendingCardNames.add(friendsAlsoFollowTitle);
                        trackFriendsExposure();
                    }
                }
                if (everybodyLookLayout.getVisibility() == View.VISIBLE) {      // 大家都在看
                    int l = everybodyLookLayout.getTop();
                    int b = everybodyLookLayout.getBottom();
                    if (tmpTop > l) {
                        pendingCardNames.add(everybodyLookTitle);
                        // The layout height is split evenly among the adapter items. For top 2000,
                        // bottom 2600 and 4 items, singleWidth is 150, so tmpTop 2320 gives index
                        // 320/150 = 2. Only that one index is reported per scroll event.
                        float singleWidth = (float) (b - l) / bookListAdapter.getCount();
                        int index = (int) ((tmpTop - l) / singleWidth);
                        trackEveryoneExposure(index);
                    }
                }
            }
        });
        // Binds whatever the arguments supplied, which may be null.
        this.bindData();
    }


    @Override
    protected int getContentView() {
        return R.layout.fragment_pre_read_layout;
    }

    @Override
    public void executeEvent(com.core.sdk.core.Event event) {
        super.executeEvent(event);
        if (event.getWhat() == DeviceInfo.EVENT_BOOK_DETAIL_DATA_LOADED) {
            // The event data is handed to the UITask and read back as the new bookDetail before
            // rebinding.
            this.postRunOnUi(new UITask(this.getActivity(), event.getData()) {
                @Override
                public void run() {
                    bookDetail = (BookDetailData) this.getData();
                    bindData();
                }
            });
        }
    }

    /**
     * 将资料组装展示;
     */
    private void bindData() {
        // Flushed first, so cards seen under the old data are reported before state resets.
        flushPendingCardPv();
        // Ids recorded for the previous data are dropped, so the new items are reported.
        if (exposedFriendIds != null) {
            exposedFriendIds.clear();
        }
        if (exposedEverybodyIds != null) {
            exposedEverybodyIds.clear();
        }
        if (this.bookDetail == null) {
            this.userLikeLayout.setVisibility(View.GONE);
            this.everybodyLookLayout.setVisibility(View.GONE);
            return;
        }
        dataLoaded = true;
        this.book = this.bookDetail.getBook();
        // Only online books get the preview, which is fetched asynchronously.
        if (book.isOnLineBook()) {
            chapterTitleTv.setVisibility(View.VISIBLE);
            chapterContentRootLayout.setVisibility(View.VISIBLE);
            // 获取本章预览资料
            new ChapterPreviewTask(getActivity(), this.bookDetail.getBook()) {
                @Override
                protected void onSuccess(ChapterContent2 chapter) throws Exception {
                    super.onSuccess(chapter);
                    chapterTitleTv.setText(getChapterTitle());
                    // 设置资料;
                    String content = chapter.getContent();
                    // Raw CRLF breaks would collapse in HTML rendering, so they become <br> before
                    // Html.fromHtml.
                    content = content.replaceAll("\\r\\n", "<br>");
                    chapterContentTv.setText(Html.fromHtml(content));
                    // onClick reads this tag. If it is not a ChapterInfo, the next-chapter click
                    // falls back to opening the book.
                    readNextLayout.setTag(getOtherChapter());
                    RelativeLayout.LayoutParams chapterContentTvLp = (RelativeLayout.LayoutParams) chapterContentTv.getLayoutParams();
                    // Reset to wrap_content so the posted check below measures the full text
                    // height, even if an earlier bind clamped it.
                    chapterContentTvLp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    chapterContentTv.setLayoutParams(chapterContentTvLp);
                    // Posted so it runs after layout, when getHeight reflects the wrapped text.
                    chapterContentTv.post(new Runnable() {
                        @Override
                        public void run() {
                            RelativeLayout.LayoutParams _chapterContentTvLp2 = (RelativeLayout.LayoutParams) chapterContentTv.getLayoutParams();
                            int height = chapterContentTv.getHeight();
                            int maxHeight = SupperApplication.getScreenHeight();
                            // Height is clamped to one screen. With a 1920 screen, a 3000 px text
                            // is clamped to 1920 and the "display all" layer replaces the next
                            // button. A 1500 px text keeps its height and the next button is
                            // shown.
                            if (height > maxHeight) {
                                _chapterContentTvLp2.height = maxHeight;
                                readNextLayout.setVisibility(View.GONE);
                                contentLayerLayout.setVisibility(View.VISIBLE);
                                chapterContentTv.setLayoutParams(_chapterContentTvLp2);
                            } else {
                                chapterContentTv.setLayoutParams(_chapterContentTvLp2);
                                contentLayerLayout.setVisibility(View.GONE);
                                readNextLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    // After 100 ms the scroll view goes back to the top, so the new preview
                    // content is seen from its start.
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, 0);
                        }
                    }, 100);
                }
            }.execute();
        } else {
            chapterTitleTv.setVisibility(View.GONE);
            chapterContentRootLayout.setVisibility(View.GONE);
        }
        List<Book> userLikes = this.bookDetail.getRelateds();
        // Cleared before the size check, so an empty new list leaves no old items behind.
        userOtherLikeAdapter.clearItems();
        userOtherLikeAdapter.notifyDataSetChanged();
        if (userLikes != null && userLikes.size() > 0) {
            this.userLikeLayout.setVisibility(View.VISIBLE);
            bindCartoonFlag(R.id.act_book_detail_user_like_tip_layout,
                    R.id.act_book_detail_user_like_cartoon_flag,
                    R.id.act_book_detail_user_like_tip_ind_flag);
            relatedList.setHorizontalScrollBarEnabled(false);
            for (Book item : userLikes) {
                userOtherLikeAdapter.addItem(item, null);
            }
            userOtherLikeAdapter.notifyDataSetChanged();
            // Resets the horizontal position to the first item for the new data.
            relatedList.smoothScrollToPosition(0);
        } else {
            this.userLikeLayout.setVisibility(View.GONE);
        }
        List<Book> recommendBooks = this.bookDetail.getRecommends();
        this.bookListAdapter.clearItems();
        this.bookListAdapter.notifyDataSetChanged();
        if (recommendBooks != null && recommendBooks.size() > 0) {
            this.everybodyLookLayout.setVisibility(View.VISIBLE);
            bindCartoonFlag(R.id.act_book_detail_everybody_tip_layout,
                    R.id.act_book_detail_everybody_cartoon_flag,
                    R.id.act_book_detail_everybody_tip_ind_flag);
            for (Book item : recommendBooks) {
                // Each recommended Book is copied into a new Book the list adapter displays. Its
                // id is stored as bookID, and only the first tag and the first category are kept.
                com.pelverix.model.Book ub = new com.pelverix.model.Book();
                ub.setBookID(item.getId());
                ub.setBookTitle(item.getTitle());
                ub.setBookAuthor(item.getAuthor());
                ub.setBookCoverURL(item.getImg());
                ub.setBookDesc(item.getDesc());
                ub.setRequestId(item.getRequestId());
                ub.setWritestatus(item.getWritingStatus());
                List<String> tags = item.getTags();
                if (tags != null && tags.size() > 0) {
                    ub.setTags(tags.get(0));
                }
                List<String> categories = item.getCategories();
                if (categories != null && categories.size() > 0) {
                    ub.setCategoryName(categories.get(0));
                }
                this.bookListAdapter.addItem(ub, null);
            }
            this.bookListAdapter.notifyDataSetChanged();
        } else {
            this.everybodyLookLayout.setVisibility(View.GONE);
        }
        String copyInfo = this.bookDetail.getCopyRightInfo();
        if (StringUtil.isEmpty(copyInfo)) {
            pubInfoLayout.setVisibility(View.GONE);
        } else {
            pubDescTv.setText(copyInfo);
            pubInfoLayout.setVisibility(View.VISIBLE);
            pubInfoLayout.setOnClickListener(this);
            bindCartoonFlag(R.id.act_book_detail_pub_info_flag,
                    R.id.act_book_detail_pub_info_cartoon_flag,
                    R.id.act_book_detail_pub_info_ind_flag);
        }
    }

    @Override
    public void onClick(View v) {
        // The description's visibility is the toggle state, where GONE means collapsed.
        if (v == this.pubInfoLayout) {
            if (pubDescTv.getVisibility() == View.GONE) {
                // Made visible before the animation, so its height is laid out by the time the
                // expand animator's end listener scrolls.
                pubDescTv.setVisibility(View.VISIBLE);
                expandPubInfo();
            } else {
                collapsePubInfo();
                pubDescTv.setVisibility(View.GONE);
            }
            return;
        }
        if (v == displayAllTv) {
            // 显示全部
            RelativeLayout.LayoutParams chapterContentTvLp = (RelativeLayout.LayoutParams) chapterContentTv.getLayoutParams();
            // Removes the one-screen clamp set after loading and swaps the "display all" layer for
            // the next-chapter button.
            chapterContentTvLp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            chapterContentTv.setLayoutParams(chapterContentTvLp);
            readNextLayout.setVisibility(View.VISIBLE);
            contentLayerLayout.setVisibility(View.GONE);
        } else if (v == readNextLayout) {
            // 下一章
            Intent intent = null;
            if (readNextLayout.getTag() instanceof ChapterInfo) {
                ChapterInfo nextChapterInfo = (ChapterInfo) readNextLayout.getTag();
                // Opens the reader directly at the preview's next chapter, using its id and
                // temporary index.
                intent = BookReadingActivityNew.createIntentByBookIdAndChapter(getActivity(), this.book.getBookID(), false,
                        nextChapterInfo.getId(), nextChapterInfo.getTmpChapterIndex());
            } else {
                // The toast is shown only in debug mode, and the reader then opens the book
                // without a specific chapter.
                if (GlobalConfig.isDebugModel()) {
                    ToastUtil.show(getActivity(), "下一章获取失败");
                }
                intent = BookReadingActivityNew.createIntentByBookId2(getActivity(), this.book.getBookID());
            }
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == this.everybodyLookList) {
            AdapterItem item = this.bookListAdapter.getItem(position).getData();
            // Items whose data is not a Book are ignored.
            if (!(item instanceof com.pelverix.model.Book)) {
                return;
            }
            com.pelverix.model.Book book = (com.pelverix.model.Book) item;
            Intent intent = BookDetailsActivity.newIntentForBook(getActivity(), book, BookDetailsActivity.class.getSimpleName());
            SupperActivity.putSfToIntent(StatEvent.create("025"), intent);
            startActivity(intent);
            String tv = book.getBookTitle() + "》";
            // Prefixes the title with "dg_" when pageType is 2 and with "sx_" otherwise, wrapping
            // the title in book-title brackets, for example sx_《title》.
            String title = pageType == 2 ? "dg_" + "《" + tv : "sx_" + "《" + tv;
            // A View event is always reported, and Rec_click is added only when pageType is 2.
            EventReporter.report(book.getBookID(), EventType.View, book.getRequestId());
            if (pageType == 2) {
                EventReporter.report(book.getBookID(), EventType.Rec_click, book.getRequestId());
            }
            trackEvent("Book_Detail_Everyone", title);
            Map<String, Object> map = book.buildParamsMap();
            map.put("card_title", everybodyLookTitle);
            StatRecord statRecord = buildEvent(StatAction.click, everybodyLookTitle + "_item", map);
            AdStatHelper.addToDB(statRecord);
        }
    }

    private void trackFriendsExposure() {
        // Returns early when there is nothing to report, including before the first bind.
        if (userOtherLikeAdapter == null || userOtherLikeAdapter.getItemCount() == 0) {
            return;
        }
        if (exposedFriendIds == null) {
            exposedFriendIds = new HashSet<>();
        }
        int mx = userOtherLikeAdapter.getItemCount();
        // Once every item id is recorded, the layout queries are skipped. If two items share an id
        // the set never reaches the count, but the contains check below still stops repeats.
        if (exposedFriendIds.size() == mx) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) relatedList.getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        // findFirstVisibleItemPosition returns -1 when nothing is visible. first is then clamped
        // to 0 while last stays -1, so the loop does not run.
        if (first < 0) {
            first = 0;
        }
        // Keeps last inside the adapter range before getItemAt is called.
        if (last >= mx) {
            last = mx - 1;
        }
        for (int i = first; i <= last; i++) {
            Object object = userOtherLikeAdapter.getItemAt(i).getData();
            if (object instanceof Book) {
                Book book = (Book) object;
                String id = book.getId();
                if (!exposedFriendIds.contains(id)) {
                    Map<String, Object> map = book.buildParamsMap();
                    StatRecord statRecord = buildEvent(StatAction.view, friendsAlsoFollowTitle + "_item", map);
                    AdStatHelper.addToDB(statRecord);
                    exposedFriendIds.add(id);
                }
            }
        }
    }

    private void trackEveryoneExposure(int index) {
        if (exposedEverybodyIds == null) {
            exposedEverybodyIds = new HashSet<>();
        }
        int mx = bookListAdapter.getCount();
        // Scroll-derived indexes past either end are dropped. For example, an index of 4 with 4
        // items is outside the range.
        if (index < 0 || index >= mx) {
            return;
        }
        // Skips further lookups once every item has been reported.
        if (exposedEverybodyIds.size() == mx) {
            return;
        }
        AdapterItem object = bookListAdapter.getItem(index).getData();
        if (!(object instanceof com.pelverix.model.Book)) {
            return;
        }
        com.pelverix.model.Book book = (com.pelverix.model.Book) object;
        String id = book.getBookID();
        // Each id is reported at most once until the next bind clears the set.
        if (exposedEverybodyIds.contains(id)) {
            return;
        }
        Map<String, Object> map = book.buildParamsMap();
        StatRecord statRecord = buildEvent(StatAction.view, everybodyLookTitle + "_item", map);
        AdStatHelper.addToDB(statRecord);
        exposedEverybodyIds.add(id);
    }

    /**
     * Every record is stamped with the detail page key, the parent page and the page params from
     * the base class. A non-null val is serialized to JSON as the action parameters.
     */
    private StatRecord buildEvent(StatAction statAction, String name, Object val) {
        StatRecord record = StatRecord.getNewInstance();
        record.setPage(PageKey.xiang_qing.name());
        record.setParentPage(getParentPage());
        record.addParamForPage(getPageParams());
        if (val != null) {
            record.setActionParams(GsonUtil.getGson().toJson(val));
        }
        record.setAction(statAction.name());
        record.setTarget(name);
        return record;
    }

    /**
     * Sends a one-entry map whose key doubles as the event id.
     */
    protected void trackEvent(String key, String value) {
        HashMap<String, String> m = new HashMap<String, String>();
        m.put(key, value);
        StatUtil.onEvent(getActivity(), key, m);
    }

    private void expandPubInfo() {
        if (expandAnimator == null) {
            // Rotates the indicator from 0 to 180 degrees over 350 ms, and the collapse animator
            // reverses it.
            expandAnimator = ObjectAnimator.ofFloat(pubIndicator, "rotation", 0, 180);
            expandAnimator.setDuration(350);
            expandAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Waits for the next pre-draw so the newly visible text has a height. For a
                    // 400 px text in a 1200 px scroll view it scrolls by 1600, which
                    // NestedScrollView clamps at the end of the content.
                    pubDescTv.getViewTreeObserver()
                            .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    // 取消监听，避免开销
                                    pubDescTv.getViewTreeObserver().removeOnPreDrawListener(this);
                                    // 滚动距离为文本高度加上scrollview高度
                                    int scrollY = pubDescTv.getHeight() + scrollView.getHeight();
                                    // 让scrollview滚动相应的距离
                                    scrollView.smoothScrollBy(0, scrollY);
                                    // Returning true lets the current frame draw.
                                    return true;
                                }
                            });
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
        expandAnimator.start();
    }

    private void collapsePubInfo() {
        if (collapseAnimator == null) {
            collapseAnimator = ObjectAnimator.ofFloat(pubIndicator, "rotation", 180, 0);
            collapseAnimator.setDuration(350);
        }
        collapseAnimator.start();
    }

    @Override
    public void onDestroyView() {
        // Releases both adapters, then reports any cards collected since the last bind.
        super.onDestroyView();
        if (userOtherLikeAdapter != null) {
            userOtherLikeAdapter.destroy();
        }
        if (bookListAdapter != null) {
            bookListAdapter.destory();
        }
        flushPendingCardPv();
    }

    /**
     * Only the flag view's visibility changes, and the flag is shown for cartoon books.
     */
    private void bindCartoonFlag(int layId, int flagId, int indId) {
        View lay = rootView.findViewById(layId);
        View flag = rootView.findViewById(flagId);
        View ind = rootView.findViewById(indId);
        // With no book yet bound, the flag stays hidden.
        if (book != null && book.isCartoonBook()) {
            flag.setVisibility(View.VISIBLE);
        } else {
            flag.setVisibility(View.GONE);
        }
    }

    private void flushPendingCardPv() {
        if (pendingCardNames != null && pendingCardNames.size() > 0) {
            // The sub-page value is "dg" when pageType is 2 and "sx" otherwise.
            String subPage = pageType == 2 ? "dg" : "sx";
            for (String cardName : pendingCardNames) {
                // A fresh map is built per card, and series_id is added only for the related-list
                // card.
                Map<String, Object> map = new HashMap<>();
                if (everybodyLookTitle.equals(cardName)) {
                    trackPageView("Book_Detail_Everyone_PV", subPage);
                } else if (friendsAlsoFollowTitle.equals(cardName)) {
                    // Dereferences book, which is set in the same bind that turns on dataLoaded,
                    // and dataLoaded is what lets card names be collected.
                    trackPageView("Book_Detail_Friends_PV", book.getUnit3ByBookType());
                } else if (relatedListTitle.equals(cardName)) {
                    trackPageView("Book_Detail_List_PV", listId);
                    map.put("series_id", seriesId);
                }
                // Each card produces its specific page view if its title matches, a generic card
                // page view, and a stat record whose target ends in "_card".
                trackCardPv(cardName);
                {
                    map.put("卡片名称", cardName);
                    StatRecord statRecord = buildEvent(StatAction.view, cardName + "_card", map);
                    AdStatHelper.addToDB(statRecord);
                }

            }
            // Cleared so a card is reported again only if it is seen again after this flush.
            pendingCardNames.clear();
        }
    }

    private void trackCardPv(String cardName) {
        trackPageView("Book_Detail_Card_PV", cardName);
    }

    /**
     * Same shape as trackEvent: a one-entry map whose key is also the event id.
     */
    protected void trackPageView(String key, String value) {
        HashMap<String, String> m = new HashMap<String, String>();
        m.put(key, value);
        StatUtil.onEvent(getActivity(), key, m);
    }

    private int pageCounter = 0;
    /**
     * Starts at 1. Only the value 2 switches the "dg" prefixes and the extra Rec_click report.
     */
    private int pageType = 1;
}
