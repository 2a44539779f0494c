/*
 * Shows the chapter menu for a cartoon reader, hosted by either of two reading activities or a
 * catalog activity. A task posted from onViewCreated sets up the auto-buy bar and starts two
 * background loads, one for the purchased list and one for the chapter list. Both share
 * pendingTaskCount, so onLoadFinished draws chapters only when neither is running and a non-empty
 * list was stored. Portrait shows one row per chapter in a ListView. Landscape splits chapters
 * into column groups, one recycler item per group, and a flag strip both follows and drives the
 * horizontal scroll.
 */
package com.pelverix.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.core.sdk.core.Event;
import com.core.sdk.core.Logger;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.CartoonCatalogActivity;
import com.pelverix.activity.CartoonReadingActivity;
import com.pelverix.activity.CartoonReadingH5Activity;
import com.pelverix.adapter.CartoonChapterInfoAdapter;
import com.pelverix.adapter.CartoonChapterAdapter;
import com.pelverix.item.ItemActionListener;
import com.pelverix.holder.ItemHolder;
import com.pelverix.base.SuperFragment;
import com.pelverix.core.ChapterItem;
import com.pelverix.model.ChapterInfoHolder;
import com.pelverix.model.Book;
import com.pelverix.task.ChapterListTask;
import com.pelverix.util.FileUtil;
import com.pelverix.util.StatUtil;
import com.pelverix.widget.MyToggleButton;

import app.device.DeviceInfo;
import app.download.BuyedListTask;
import app.ui.holder.ChapterSelectState;
import kit.DensityUtil;
import mode.LoadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import roboguice.inject.InjectView;

public class CartoonMenuFragment extends SuperFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    @InjectView(R.id.cartoon_reading_menu_catalog_list)
    ListView catalogListView;
    @InjectView(R.id.cartoon_scroll_flag_iv)
    ImageView scrollFlagIcon;
    @InjectView(R.id.cartoon_scroll_flag_layout)
    LinearLayout scrollFlagLayout;
    @InjectView(R.id.cartoon_reading_menu_catalog)
    FamiliarRecyclerView catalogRecycler;
    @InjectView(R.id.cartoon_reading_menu_back)
    ImageView backButton;
    @InjectView(R.id.cartoon_reading_menu_bottom_bar)
    RelativeLayout bottomBar;
    @InjectView(R.id.cartoon_reading_menu_toggle)
    MyToggleButton autoBuyToggle;
    @InjectView(R.id.cartoon_reading_menu_title)
    TextView titleView;
    /**
     * Landscape adapter: each item is a ChapterInfoHolder carrying one column group of chapters.
     */
    private CartoonChapterAdapter groupAdapter;
    /**
     * Portrait adapter: one ItemHolder per chapter, each with its own ChapterSelectState.
     */
    private CartoonChapterInfoAdapter chapterAdapter;
    private Book book;
    /**
     * Set in onViewCreated and read everywhere to choose between the list path and the grid path.
     */
    private boolean isLandscape;
    /**
     * Running sum of the negated dx values from onScrolled; scrollFlagBy scales it to a flag
     * position.
     */
    private int scrollOffset = 0;
    /**
     * Scroll range in pixels from computeMaxScrollRange, computed lazily the first time it is
     * still zero and then kept.
     */
    private float scrollRatio;
    /**
     * Last x inside the flag strip, used to turn ACTION_MOVE positions into deltas.
     */
    private float lastTouchX;
    /**
     * -1 means no chapter selected; the selection helpers read it as the previous selection before
     * selectChapter overwrites it.
     */
    private int chapterIndex = -1;
    private boolean hideMenuBar;
    /**
     * Incremented in each task's onPreExecute and decremented in its onFinally; chapters are drawn
     * only when it reads zero.
     */
    AtomicInteger pendingTaskCount = new AtomicInteger();
    /**
     * Set only when the chapter task returns a non-empty list, so it stays null after an empty or
     * failed load.
     */
    ArrayList<ChapterItem> chapterList = null;

    /**
     * Click handler for landscape group items: args[1] is the chapter's position inside the
     * clicked group's inner list.
     */
    private ItemActionListener chapterClickListener = new ItemActionListener() {
        @Override
        public void onItemAction(ItemHolder wrap, View v, int... args) {
            if (getActivity() instanceof CartoonReadingActivity || getActivity() instanceof CartoonReadingH5Activity) {
                ChapterInfoHolder chapterInfoHolder = (ChapterInfoHolder) wrap.getData();
                if (chapterInfoHolder == null) {
                    return;
                }
                ItemHolder wrapItem = chapterInfoHolder.getChapterInfoList().get(args[1]);
                ChapterItem ci = (ChapterItem) wrapItem.getData();
                openChapter(ci.getChapter().getId());
            }
        }
    };

    /**
     * Writes the title straight into titleView, so the view must already be injected; the book
     * stored here is what the posted task in onViewCreated loads.
     */
    public void setBook(Book book) {
        this.book = book;
        if (book != null) {
            titleView.setText(book.getBookTitle());
        }
    }

    public void setHideMenuBar(boolean hideMenuBar) {
        this.hideMenuBar = hideMenuBar;
    }

    /**
     * Returns early when detached or when the index is unchanged. The field is assigned only after
     * the helper runs, because the helper needs the old value to unselect it.
     */
    public void selectChapter(int chapterIndex) {
        if (getActivity() == null) {
            return;
        }
        if (chapterIndex == this.chapterIndex) {
            return;
        }
        if (!isLandscape) {
            updateChapterSelection(chapterIndex);
        } else {
            updateCatalogSelection(chapterIndex);
        }
        this.chapterIndex = chapterIndex;
    }

    /**
     * Needs a non-null book. Writes to the toggle only while the bottom bar is visible and the
     * stored flag differs from the toggle state.
     */
    public void refreshAutoBuyToggle() {
        boolean autoBuy = FileUtil.isAutoBuyEnabled(book.getBookID());
        if (bottomBar.getVisibility() == View.VISIBLE && autoBuy != autoBuyToggle.isChecked()) {
            autoBuyToggle.setChecked(autoBuy);
        }
    }

    /**
     * Marks the chapter at chapterIndex as selected in the portrait list and unmarks the previous
     * one. Before chapterAdapter exists it only records the index, which showListChapters later
     * passes to setSelection. Any exception, such as a holder whose state is not a
     * ChapterSelectState, is printed and swallowed.
     */
    private void updateChapterSelection(int chapterIndex) {
        try {

            if (chapterAdapter == null) {
                this.chapterIndex = chapterIndex;
                return;
            }

            // Clearing the old state first keeps at most one row marked. A missing holder for the
            // old index ends the update before the new one is marked.
            if (this.chapterIndex >= 0) {
                ItemHolder itemHolder = chapterAdapter.getItemHolder(this.chapterIndex);
                if (itemHolder == null) {
                    return;
                }
                ChapterSelectState chapterSelectState = (ChapterSelectState) itemHolder.getState();
                chapterSelectState.setSelected(false);
            }

            if (chapterIndex >= 0) {
                ItemHolder itemHolder = chapterAdapter.getItemHolder(chapterIndex);
                if (itemHolder == null) {
                    return;
                }
                ChapterSelectState chapterSelectState = (ChapterSelectState) itemHolder.getState();
                chapterSelectState.setSelected(true);
                chapterAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Landscape counterpart of updateChapterSelection: each flat index goes through toGridPosition
     * to a group holder and then to an entry in that group's inner list.
     */
    private void updateCatalogSelection(int chapterIndex) {
        try {

            if (groupAdapter == null) {
                this.chapterIndex = chapterIndex;
                return;
            }

            if (this.chapterIndex >= 0) {
                int[] poss = toGridPosition(this.chapterIndex);
                ChapterInfoHolder itemHolder = (ChapterInfoHolder) groupAdapter.getItemHolder(poss[0]).getData();

                if (poss[1] >= 0) {
                    ItemHolder itemInnerHolder = itemHolder.getChapterInfoList().get(poss[1]);
                    ChapterSelectState chapterSelectState = (ChapterSelectState) itemInnerHolder.getState();
                    chapterSelectState.setSelected(false);
                }

            }

            if (chapterIndex >= 0) {
                int[] poss = toGridPosition(chapterIndex);
                ChapterInfoHolder itemHolder = (ChapterInfoHolder) groupAdapter.getItemHolder(poss[0]).getData();

                if (poss[1] >= 0) {
                    ItemHolder itemInnerHolder = itemHolder.getChapterInfoList().get(poss[1]);
                    ChapterSelectState chapterSelectState = (ChapterSelectState) itemInnerHolder.getState();
                    chapterSelectState.setSelected(true);
                }

                groupAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Splits a flat chapter index into {group, child} with the same per-group count that
     * showGridChapters uses to build groups. Example: recycler height 1000 px and 50 dp equal to
     * 200 px give 5 per group, so index 12 maps to group 2, child 2.
     */
    private int[] toGridPosition(int realP) {
        int itemHeight = DensityUtil.dip2px(getActivity(), 50);

        int specColumn = catalogRecycler.getHeight() / itemHeight;
        int groupInx = realP / specColumn;
        int childInx = realP % specColumn;
        return new int[]{groupInx, childInx};
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final FragmentActivity ta = getActivity();
        if (ta != null) {
            // Only the exact SCREEN_ORIENTATION_LANDSCAPE value counts as landscape; any other
            // requested orientation takes the portrait path.
            isLandscape = getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            if (!isLandscape) {
                // In portrait inside the catalog activity the bottom bar is made invisible; a
                // failed lookup is ignored.
                if (ta instanceof CartoonCatalogActivity) {
                    try {
                        find(R.id.cartoon_reading_menu_bottom_bar).setVisibility(View.INVISIBLE);
                    } catch (Exception e) {
                    }
                }
            }
        }
        // Deferred through the view's message queue, so book, hideMenuBar and the recycler height
        // are read at that later point; with no book set by then nothing loads.
        catalogRecycler.post(new Runnable() {
            @Override
            public void run() {
                if (book == null) {
                    return;
                }
                // The auto-buy bar appears only when it is not suppressed and the book's score is
                // above zero; the toggle then starts from the stored per-book flag.
                if (hideMenuBar || book.getBookScore() <= 0.0F) {
                    bottomBar.setVisibility(View.GONE);
                } else {
                    bottomBar.setVisibility(View.VISIBLE);
                    autoBuyToggle.setChecked(FileUtil.isAutoBuyEnabled(book.getBookID()));
                }
                loadBook(book);
            }
        });
        catalogRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Every horizontal scroll of the recycler moves the flag by the same dx.
                scrollFlagBy(dx);
            }
        });
        scrollFlagLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The handler returns true for every action, so the strip keeps receiving the move
                // events that follow a down.
                return handleFlagTouch(event);
            }
        });
        autoBuyToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChk) {
                // Stores the per-book auto-buy flag and logs a stat event under the same key, with
                // a different label for on and off.
                FileUtil.setAutoBuyEnabled(book.getBookID(), isChk);
                if (isChk) {
                    StatUtil.onEvent("Read_Setting_Used", "自动购买开启_漫画");
                } else {
                    StatUtil.onEvent("Read_Setting_Used", "自动购买关闭_漫画");
                }
            }
        });
        backButton.setOnClickListener(this);
        catalogListView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both adapters are rebound on resume so rows redraw with any state that changed while the
        // fragment was paused.
        if (chapterAdapter != null) {
            chapterAdapter.notifyDataSetChanged();
        }
        if (groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            goBack();
        }
    }

    /**
     * Reading host closes its menu, catalog host finishes, H5 host hides its menu; any other host
     * gets no action.
     */
    private void goBack() {
        FragmentActivity ta = getActivity();
        if (ta instanceof CartoonReadingActivity) {
            ((CartoonReadingActivity) ta).closeMenu();
            return;
        }
        if (ta instanceof CartoonCatalogActivity) {
            ((CartoonCatalogActivity) ta).finish();
            return;
        }

        if (ta instanceof CartoonReadingH5Activity) {
            ((CartoonReadingH5Activity) ta).hideMenu();
        }
    }

    /**
     * Maps recycler scroll to a flag position: track = strip width minus icon width, position =
     * track × offset / range. Example: track 300, range 3000, after scrolling 1000 px the offset
     * is -1000, giving -100 and scrollTo(-100, 0). A magnitude larger than the track leaves the
     * flag where it was.
     */
    private void scrollFlagBy(int val) {
        if (scrollRatio == 0) {
            scrollRatio = computeMaxScrollRange();
        }
        scrollOffset -= val;
        float scrollXPixel = (float) (scrollFlagLayout.getWidth() - scrollFlagIcon.getWidth()) * (((float) scrollOffset) / scrollRatio);
        if (Math.abs(Math.round(scrollXPixel)) < 0 || Math.abs(Math.round(scrollXPixel)) > scrollFlagLayout.getWidth() - scrollFlagIcon.getWidth()) {

        } else {
            scrollFlagLayout.scrollTo((int) scrollXPixel, 0);
        }


    }

    /**
     * On down, the touch x as a fraction of the strip width becomes an absolute scroll target, and
     * the recycler smooth-scrolls by its distance from the current offset. Example: width 400,
     * range 4000, x 100 gives target 1000; at offset 600 it scrolls 400. On move, each delta is
     * scaled the same way, so 10 px becomes 100 px.
     */
    private boolean handleFlagTouch(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        if (scrollRatio == 0) {
            scrollRatio = computeMaxScrollRange();
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                int absoluteX = Math.round(scrollRatio * (x / (float) scrollFlagLayout.getWidth()) - computeHorizontalOffset());
                catalogRecycler.smoothScrollBy(absoluteX, 0);
                lastTouchX = x;
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                float deltaTouchDOffset = x - lastTouchX;
                int dX = Math.round(scrollRatio * deltaTouchDOffset / (float) scrollFlagLayout.getWidth());
                catalogRecycler.scrollBy(dX, 0);
                lastTouchX = x;
            }
            break;
            case MotionEvent.ACTION_UP: {

            }
            break;
        }
        return true;
    }

    /**
     * Estimates the current scroll offset by assuming equal item widths: (first visible + 1) ×
     * width − decorated right edge of the first child. Example: first 2, width 300, right 100
     * gives 800. Needs at least one laid-out child.
     */
    private float computeHorizontalOffset() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) catalogRecycler.getLayoutManager();
        View child = catalogRecycler.getChildAt(0);
        int childRight = layoutManager.findFirstVisibleItemPosition() + 1;
        return childRight * child.getWidth() - layoutManager.getDecoratedRight(child);
    }

    /**
     * Works out (itemCount − first − 1) × width + right − recycler width, which is the distance
     * left to scroll from the current position. Example at the start, with 10 items of 300 px and
     * a 900 px recycler: 9×300 + 300 − 900 = 2100, the full range.
     */
    private int computeMaxScrollRange() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) catalogRecycler.getLayoutManager();
        View child = catalogRecycler.getChildAt(0);
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int childCount = layoutManager.getItemCount();
        int scrollRange = catalogRecycler.getWidth();
        return (childCount - firstVisibleItemPosition - 1) * child.getWidth() - scrollRange + layoutManager.getDecoratedRight(child);
    }

    /**
     * Portrait rows are a fixed 50 dp. In landscape the leftover height, including appendHeight,
     * is spread evenly over the rows. Example: base 150, height 700 + 90 = 790, giving 5 rows with
     * 40 left over, so 8 each and a height of 158.
     */
    private int computeAdapterItemHeight(int appendHeight) {
        int bh = DensityUtil.dip2px(getActivity(), 50);
        if (!isLandscape) {
            return bh;
        }

        int ch = catalogRecycler.getHeight() + appendHeight;
        int specColumn = ch / bh;
        int leftDH = ch % bh;
        float offset = ((float) leftDH) / specColumn;
        return (int) (bh + offset);
    }

    @Override
    public void executeEvent(Event event) {
        super.executeEvent(event);
        int what = event.getWhat();
        if (DeviceInfo.typeCode66 == what) {

        }
    }

    /**
     * Starts the purchased-list task and the chapter task together; each one's onFinally calls
     * onLoadFinished, and the last one to finish does the drawing.
     */
    private void loadBook(Book book) {
        if (getActivity() == null) {
            return;
        }
        new BuyedListTask(getActivity(), book.getBookID(), LoadMode.load_by_auto) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                pendingTaskCount.incrementAndGet();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                pendingTaskCount.decrementAndGet();
                onLoadFinished();
            }

            @Override
            protected boolean isOpened() {
                return false;
            }
        }.execute();
        loadChapters(false, book);
    }

    /**
     * force is passed through to ChapterListTask; loadBook always passes false.
     */
    private void loadChapters(boolean force, Book book) {
        new ChapterListTask(getActivity(), book, force) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleChapters((ArrayList<ChapterItem>) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                pendingTaskCount.incrementAndGet();
            }

            protected void handleChapters(ArrayList<ChapterItem> chapters) throws Exception {
                if (chapters == null || chapters.size() == 0) {
                    return;
                }
                chapterList = chapters;
                Logger.e(tag, "chapterIndex = " + chapterIndex);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                pendingTaskCount.decrementAndGet();
                onLoadFinished();
            }
        }.execute();
    }

    /**
     * Runs after each task. With no chapters it hides the landscape flag strip and stops, even if
     * the other task is still running. Example: the chapter task finishes first (count 1, wait),
     * then the purchased-list task finishes (count 0, draw).
     */
    private void onLoadFinished() {
        if (chapterList == null || chapterList.size() == 0) {
            if (isLandscape) {
                scrollFlagLayout.setVisibility(View.INVISIBLE);
            }
            return;
        }
        if (pendingTaskCount.get() != 0) {
            return;
        }
        if (!isLandscape) {
            showListChapters(chapterList);
        } else {
            showGridChapters(chapterList);
        }
    }

    /**
     * Builds the list adapter once, then refills it on each call with unselected states and
     * scrolls the list to chapterIndex.
     */
    private void showListChapters(ArrayList<ChapterItem> chapters) {
        if (getActivity() == null) {
            return;
        }
        if (chapterAdapter == null) {
            chapterAdapter = new CartoonChapterInfoAdapter(getActivity(), book);
            catalogListView.setAdapter(chapterAdapter);
        }
        chapterAdapter.clearItems();
        for (int i = 0; i < chapters.size(); i++) {
            ChapterItem c = chapters.get(i);
            chapterAdapter.addItem(c, new ChapterSelectState(false, true));
        }
        chapterAdapter.notifyDataSetChanged();
        catalogListView.setSelection(chapterIndex);
    }

    /**
     * Builds the landscape groups. The group count is rounded up: 23 chapters at 5 per group give
     * 4 full groups plus 1. Item height is fixed when the adapter is created, so appendHeight only
     * affects the first build.
     */
    private void showGridChapters(ArrayList<ChapterItem> chapters) {
        if (getActivity() == null) {
            return;
        }
        int itemHeight = DensityUtil.dip2px(getActivity(), 50);

        int specColumn = catalogRecycler.getHeight() / itemHeight;
        int groupCount = (chapters.size() / specColumn) + ((chapters.size() % specColumn) > 0 ? 1 : 0);

        int appendHeight = 0;
        // Past three groups the strip stays visible and adds no height; otherwise the strip is
        // removed and its 30 dp are given to the items.
        if (groupCount > 3) {//>3屏幕显示不下，显示悬浮流
            appendHeight = 0;
            scrollFlagLayout.setVisibility(View.VISIBLE);
        } else {
            appendHeight = DensityUtil.dip2px(getActivity(), 30);
            scrollFlagLayout.setVisibility(View.GONE);
        }


        if (groupAdapter == null) {
            groupAdapter = new CartoonChapterAdapter(getActivity(), computeAdapterItemHeight(appendHeight), book.getBookID());
            catalogRecycler.setAdapter(groupAdapter);
        }

        groupAdapter.clearItems();
        // Matches toGridPosition: index 5 with 4 per group scrolls to group 1. An index
        // of -1 gives group 0.
        int scrollSelectedPosition = chapterIndex / specColumn;

        // Each group takes the next specColumn chapters, and the inner loop stops at the end of
        // the list, so only the last group can be short.
        for (int group = 0; group < groupCount; group++) {
            ChapterInfoHolder chapterInfoHolder = new ChapterInfoHolder();
            List<ItemHolder> innerChapter = new ArrayList<>();
            for (int child = 0; child < specColumn; child++) {
                int childPosition = group * specColumn + child;
                if (childPosition >= chapters.size()) {
                    break;
                }
                innerChapter.add(new ItemHolder(chapters.get(childPosition), new ChapterSelectState(false, true)));
            }
            chapterInfoHolder.setChapterInfoList(innerChapter);
            // Every group shares chapterClickListener, which resolves the tapped chapter through
            // the group's inner list.
            groupAdapter.addItem(chapterInfoHolder, null, chapterClickListener);
        }
        groupAdapter.notifyDataSetChanged();
        catalogRecycler.smoothScrollToPosition(scrollSelectedPosition);
    }

    /**
     * Portrait list taps: reading hosts jump to the chapter, while the catalog host opens book
     * details at that chapter.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChapterItem c = (ChapterItem) chapterAdapter.getItemHolder(position).getData();
        if (c == null) {
            return;
        }
        FragmentActivity ctx = getActivity();
        if (ctx instanceof CartoonReadingActivity || ctx instanceof CartoonReadingH5Activity) {
            openChapter(c.getChapter().getId());
        }
        if (ctx instanceof CartoonCatalogActivity) {
            String chapterId = c.getChapter().getId();
            BookDetailsActivity.openBookByMode(ctx, book, chapterId);
        }
    }

    /**
     * Reading host removes listeners for the chapter id and closes the menu; the H5 host jumps to
     * the chapter and hides the menu; any other host does nothing.
     */
    private void openChapter(String cid) {
        FragmentActivity ctx = getActivity();
        if (ctx instanceof CartoonReadingActivity) {
            ((CartoonReadingActivity) ctx).removeBookListeners(cid);
            ((CartoonReadingActivity) ctx).closeMenu();
        } else if (ctx instanceof CartoonReadingH5Activity) {
            ((CartoonReadingH5Activity) ctx).jumpToChapter(cid);
            ((CartoonReadingH5Activity) ctx).hideMenu();
        }
    }

    /**
     * Releases both adapters when the view goes away; the fields still point at them afterwards.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (groupAdapter != null) {
            groupAdapter.destroy();
        }
        if (chapterAdapter != null) {
            chapterAdapter.destroy();
        }
    }


    @Override
    protected int getContentView() {
        return R.layout.cartoon_reading_menu;
    }
}
