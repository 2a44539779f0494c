/*
 * Runs a pull-to-refresh, paged list screen with a sign-in panel, a row of three entrance cards, a
 * horizontally snapping strip of activity cards, a block of reward tasks and a feed of content
 * cards. The sign panel, entrance row and activity strip are added once as list headers. Task and
 * feed rows live in cardAdapter: they are rebuilt when page 1 arrives and appended for later
 * pages. The fields loading, isEnd and page decide when CardListTask runs for the first load,
 * pull, retry and load-more. When a task sends the user to another screen it sets needsReload, and
 * onResume then swaps only the task rows in place, starting at the position recorded when page 1
 * was built.
 */
package com.pelverix.activity;

import ad.model.CardPage;

import analytics.AdStatHelper;
import analytics.StatEvent;

import app.api.ApiClient;
import app.api.AppConfigLoader;
import app.device.DeviceInfo;
import app.response.CardItem;
import app.response.UrlConfig;
import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.core.ActionBarConfig;
import com.core.sdk.core.Event;
import com.core.sdk.ui.adapter.ListItem;
import com.pelverix.R;
import com.pelverix.adapter.SignDetailCardAdapter;
import com.pelverix.adapter.SignDetailAdapter;
import com.pelverix.ah3.RecyclerViewAdapter;
import com.pelverix.recycler.WrapRecyclerView;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.BuyInfo;
import com.pelverix.model.DividerItem;
import com.pelverix.model.HeaderItem;
import com.pelverix.model.LandInfo;
import com.pelverix.model.PrizeInfo;
import com.pelverix.model.SectionItem;
import com.pelverix.model.SignInfo;
import com.pelverix.model.User;
import com.pelverix.model.Welfare;
import com.pelverix.task.CardListTask;
import com.pelverix.task.CheckLoginHighTask;
import com.pelverix.task.CheckLoginTask;
import com.pelverix.task.GetBeanWelfaresTask;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.LandTypeRouter;
import com.pelverix.util.StatUtil;
import com.pelverix.util.UserManager;
import com.pelverix.widget.PtrRefreshHeader;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kit.DensityUtil;
import kit.GsonUtil;
import kit.StringUtil;
import kit.ToastUtil;

import welfare.WelfareErrorType;
import welfare.WelfareEvent;
import welfare.WelfareListener;
import welfare.WelfareManager;

import roboguice.inject.InjectView;

/**
 * 说明 :签到详情 包含当日活动 任务
 */
public class SignDetailActivity extends SupperActivity implements WrapRecyclerView.OnLoadMoreListener,
        WrapRecyclerView.ItemClickListener, PtrHandler {
    /**
     * Container that gets the retry view when a page load whose getType() is 1 fails.
     */
    @InjectView(R.id.act_sign_detail_root)
    FrameLayout rootLayout;
    /**
     * Pull-to-refresh container: onCreate casts its content view to WrapRecyclerView and its
     * header view to PtrRefreshHeader, so the layout must supply those types.
     */
    @InjectView(R.id.act_sign_detail_ptr)
    PtrFrameLayout ptrLayout;
    /**
     * Event names passed to StatUtil.logEvent for view and click counts of task rows and of
     * activity-strip cards.
     */
    private static String signTaskPv = "Sign_Task_PV";
    private static String signTaskClick = "Sign_Task_Click";
    private static String signActivityPv = "Sign_Activity_PV";
    private static String signActivityClick = "Sign_Activity_Click";
    /**
     * Window decor view, captured in setupSignView; the sign panel's overlay and repair panels are
     * added to it so they sit above the whole screen content.
     */
    private ViewGroup decorView;
    private WelfareManager signView;
    private WrapRecyclerView recyclerView;
    private SignDetailCardAdapter cardAdapter;
    private SignDetailAdapter activeAdapter;
    /**
     * Task list currently shown; its size tells loadWelfares how many task and divider rows to
     * remove before inserting a fresh list.
     */
    private List<Welfare> welfareTasks;
    private String fromPage;
    /**
     * Once-only flags for the header sections, so a pull-to-refresh rebuilds adapter rows but
     * leaves these headers as first built.
     */
    private boolean topEntriesAdded = false;
    private boolean activeAdded = false;
    /**
     * Cards already reported as viewed in the activity strip; membership relies on CardItem
     * equality, so each card is logged at most once per screen instance.
     */
    private Set<CardItem> reportedActiveItems = new HashSet<CardItem>();
    /**
     * isEnd is copied from the last CardPage and makes loadPage only show the no-more footer;
     * loading blocks overlapping CardListTask runs.
     */
    private boolean isEnd = false;
    private boolean loading = false;
    /**
     * Takes getType() of the last task that delivered cards, and load-more requests page + 1.
     */
    private int page = 1;
    /**
     * Adapter index of the first task row, set while building page 1; it stays -1 until a page
     * with tasks arrives.
     */
    private int welfareStartPosition = -1;
    /**
     * Set before leaving for a task screen so that onResume refreshes the task rows on return.
     */
    private boolean needsReload;
    /**
     * Blocks a second GetBeanWelfaresTask while one is running; cleared in its onFinally.
     */
    private boolean loadingBeans;


    @Override
    protected int getContentView() {
        return R.layout.act_sign_detail;
    }

    @Override
    public Map<String, Object> getCurPageParams() {
        // With no page parameters here, buildPageParams skips the KEY_FROM_URL_PARAMS entry.
        return null;
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, SignDetailActivity.class);
    }

    /**
     * The class name stored under "from" is read in onCreate, and the share task compares it
     * before sending MainActivity an event.
     */
    public static Intent newIntentFrom(Context context, String fromPageClassName) {
        Intent intent = newIntent(context);
        intent.putExtra("from", fromPageClassName);
        return intent;
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        return new ActionBarConfig("福利中心");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            fromPage = getIntent().getStringExtra("from");
        }
        // The header gets pull-state callbacks through addPtrUIHandler, while this activity
        // decides and starts refreshes as the PtrHandler.
        PtrRefreshHeader header = (PtrRefreshHeader) ptrLayout.getHeaderView();
        ptrLayout.setPtrHandler(this);
        // Horizontal drags don't start a pull, so swiping the activity strip cannot trigger a
        // refresh.
        ptrLayout.disableWhenHorizontalMove(true);
        ptrLayout.addPtrUIHandler(header);
        recyclerView = (WrapRecyclerView) this.ptrLayout.getContentView();
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setOnItemClickListener(this);
        cardAdapter = new SignDetailCardAdapter(this);
        recyclerView.setAdapter(cardAdapter);
        // The sign panel is added as a header before loadPage runs, so it stays above the entrance
        // row and activity strip that arrive with the first page.
        addLoadMoreFooter();
        setupSignView();
        loadPage(true, 1);
        StatUtil.logEvent("Sign_PV");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared only after loadWelfares starts; a second resume before the reply is
        // absorbed by the loadingBeans guard.
        if (needsReload) {
            loadWelfares();
            needsReload = false;
        }
        if (signView != null) {
            signView.onResume();
        }
    }

    private void loadWelfares() {
        // Returns at once if a reload is already running, so rapid resumes cannot interleave
        // removals and insertions.
        if (loadingBeans) {
            return;
        }
        loadingBeans = true;
        new GetBeanWelfaresTask(this) {
            @Override
            protected void onSuccess(List<Welfare> welfares) throws Exception {
                super.onSuccess(welfares);
                // An empty or missing reply leaves the current task rows as they are.
                if (welfares == null || welfares.size() == 0) {
                    return;
                }

                // Tasks are stored as task, divider, task, … with no divider after the last, so n
                // tasks take 2n-1 rows; with welfareStartPosition 1 and 3 old tasks, toDel is 6
                // and the loop runs five times.
                int toDel = welfareStartPosition + welfareTasks.size() * 2 - 1;
                for (int i = welfareStartPosition; i < toDel; i++) {
                    // Removing at the same index each pass works because later rows shift up after
                    // every removal.
                    cardAdapter.removeItem(welfareStartPosition);
                    cardAdapter.notifyItemRemoved(welfareStartPosition);
                }
                welfareTasks = welfares;
                for (int i = 0; i < welfares.size(); i++) {
                    // New rows fill the same slot: for 2 tasks starting at 1, task 0 goes to 1, a
                    // divider to 2 and task 1 to 3, while the closing HeaderItem and feed rows
                    // move down behind them.
                    int position = welfareStartPosition + i * 2;
                    cardAdapter.insertItem(position, welfares.get(i), null);
                    if (i < welfares.size() - 1) {
                        cardAdapter.insertItem(position + 1, new DividerItem(), null);
                    }
                }
                // One range notification covers all 2n-1 inserted rows.
                cardAdapter.notifyItemRangeInserted(welfareStartPosition, welfares.size() * 2 - 1);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Runs on success and failure alike, so a failed reload does not block later ones.
                loadingBeans = false;
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only cardAdapter rows are reported here; activity-strip cards are reported as they
        // scroll into view, so activeAdapter is just released.
        this.reportAndRelease(this.cardAdapter, true);
        this.reportAndRelease(this.activeAdapter, false);
    }

    /**
     * When cards is true, logs one view record per CardItem and Welfare row still held, skipping
     * section, divider and header rows; the adapter is then released either way.
     */
    @SuppressWarnings("unchecked")
    private void reportAndRelease(RecyclerViewAdapter adapter, boolean cards) {
        if (adapter == null) {
            return;
        }
        if (cards) {
            List<ListItem> list = adapter.getItems();
            if (list != null && list.size() > 0) {
                for (ListItem item : list) {
                    Object data = item.getData();
                    if (data instanceof CardItem) {
                        CardItem card = (CardItem) data;
                        StatUtil.logEvent("Sign_Flow_Card_PV", card.getTitle());
                        AdStatHelper.addToDB(buildStatsEvent(StatAction.view, "信息流_item", getParentPage(), card));
                    } else if (data instanceof Welfare) {
                        Welfare welfare = (Welfare) data;
                        StatUtil.logEvent(signTaskPv, welfare.getName());
                        AdStatHelper.addToDB(buildStatsEvent(StatAction.view, "任务_item", getParentPage(), welfare));
                    }
                }
            }
        }
        adapter.release();
    }

    @Override
    protected void onRetryButtonClick() {
        // Reloads page 1 with a dialog and either retries the existing sign panel or builds it
        // when signView is still null.
        loadPage(true, 1);
        if (signView != null) {
            signView.retry();
        } else {
            setupSignView();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the 996-999 launches started by sign-panel events are passed back to the
        // panel without checking the code.
        if (this.signView != null) {
            this.signView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the repair panel is showing, any key closes the panels and is consumed instead of
        // reaching the activity.
        if (this.signView != null
                && this.signView.getRepairPanel() != null
                && this.signView.getRepairPanel().isShowing()) {
            this.signView.hidePanels();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Extra data attached to a LandInfo before dispatch, naming this page as the source and
     * carrying the page history from the launching intent.
     */
    private Map<String, String> buildPageParams() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("_s_from_m_address_e_", PageKey.qian_dao.name());
        map.put("KEY_FROM_PAGE_HISTORY", SupperActivity.getPageHistory_append_to_str(getIntent(), null));
        Map<String, Object> params = getCurPageParams();
        if (params != null && params.size() > 0) {
            map.put("KEY_FROM_URL_PARAMS", GsonUtil.getGson().toJson(params));
        }
        return map;
    }

    private void setupSignView() {
        // Returns early when the panel exists, so a retry cannot add a second panel header.
        if (signView != null) {
            return;
        }
        this.decorView = (ViewGroup) this.getWindow().getDecorView();
        signView = WelfareManager.create(this);
        this.signView.setPageType(WelfareManager.PageType.WELFARE_CENTER);
        signView.getHeaderPanel().getContentLayout().setBackgroundColor(Color.WHITE);
        recyclerView.addHeaderView(signView.getHeaderPanel().getView());
        // A divider header follows the panel, as it follows each header section.
        addDividerHeader();
        signView.setListener(new WelfareListener() {
            @Override
            public void onEvent(WelfareEvent event) {
                switch (event) {
                    // Sign-in opens a progress dialog that stays up until onError or
                    // onRewardReceived closes it; the overlay panel is attached to the decor view
                    // before it is shown.
                    case EVENT_SIGNING:
                        showProgressDialog("");
                        signView.hidePanels();
                        signView.sign();
                        decorView.addView(signView.getOverlayPanel().getView());
                        signView.showOverlay();
                        break;
                    case EVENT_DRAWER:
                        // Request codes 999, 998, 997 and 996 mark the launches in this switch;
                        // onActivityResult forwards every result to the panel.
                        startActivityForResult(BarHasSharedWebActivity.newIntent(SignDetailActivity.this, "抽奖",
                                signView.getDrawUrl(), true), 999);
                        break;
                    case EVENT_RECHARGE:
                        // When interceptRecharge returns true it has taken over, so the recharge
                        // screen is not opened.
                        if (StatUtil.interceptRecharge(SignDetailActivity.this, 998)) {
                            return;
                        }
                        startActivityForResult(R1Activity.createIntent(SignDetailActivity.this,
                                SignDetailActivity.class.getName()), 998);
                        break;
                    case EVENT_OPEN_VIP:
                        startActivityForResult(OpenVipActivity.createIntent(SignDetailActivity.this,
                                SignDetailActivity.class.getName()), 997);
                        break;
                    case EVENT_RELOAD_INFO:
                        signView.loadSignInfo(false);
                        break;
                    case EVENT_COUPON:
                        startActivity(MyVouchersActivity.createIntent(SignDetailActivity.this, true));
                        break;
                    // Repair attaches both the repair panel and the overlay; onKeyDown closes them
                    // while the repair panel is showing.
                    case EVENT_OPEN_REPAIR:
                        signView.hidePanels();
                        decorView.addView(signView.getRepairPanel().getView());
                        decorView.addView(signView.getOverlayPanel().getView());
                        signView.showOverlay();
                        break;
                    case EVENT_REPAIR:
                        // As with signing, the dialog is closed by onError or onRewardReceived.
                        showProgressDialog("");
                        signView.repair();
                        break;
                    case EVENT_SHARE:
                        startActivity(BarHasSharedWebActivity.newIntent(SignDetailActivity.this, "签到抽大奖",
                                signView.getDrawUrl(), true));
                        break;
                    case EVENT_JUMP_LOGIN:
                        startActivityForResult(LoginActivityNew.createIntent(SignDetailActivity.this, true),
                                996);
                        break;
                }
            }

            @Override
            public void onError(WelfareErrorType type, Exception e) {
                closeProgressDialog();
            }

            @Override
            public void onRewardReceived(BuyInfo amountInfo) {
                // Shows the coupon and bean amounts from the reward separated by a tab, then
                // closes the dialog opened for sign-in or repair.
                ToastUtil.show(SignDetailActivity.this, amountInfo.getCoupon() + "代金券"
                        + "\t" + amountInfo.getBean() + "金豆");
                closeProgressDialog();
            }

            @Override
            public void onPrizeLoaded(PrizeInfo result) {

            }

            @Override
            public void onSignInfoLoaded(SignInfo info, boolean amount) {
            }
        });
        // One view record for the sign panel itself, carrying this page's history.
        AdStatHelper.addToDB(signView.buildStatRecord(StatAction.view, PageKey.page_self.name(), getParentPage())
                .addPageHistoryMap(getPageHistoryMap()));
    }

    /**
     * Appends a 5dp spacer header, used after each header section to separate it from the next.
     */
    private void addDividerHeader() {
        loadInflater();
        View divider = inflater.inflate(R.layout.layout_5dp_divider, recyclerView, false);
        recyclerView.addHeaderView(divider);
    }

    /**
     * Weight sum 7 splits the free width 3:2:2 among the three entrances, after the two fixed
     * 0.5dp dividers take their width.
     */
    private LinearLayout createRowLayout() {
        LinearLayout row = new LinearLayout(this);
        row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        row.setWeightSum(3 + 2 + 2);
        row.setOrientation(LinearLayout.HORIZONTAL);
        return row;
    }

    /**
     * Builds one tappable column of icon, one-line description and 82dp cover image for entrance
     * i, which is 0 to 2, and appends it to row.
     */
    private void addEntrance(int i, CardItem card, LinearLayout row) {
        float weight = 0;
        boolean center = false;
        // The first entrance is wider and left-aligned; the other two are centered.
        if (i == 0) {
            weight = 3;
            center = false;
        } else {
            weight = 2;
            center = true;
        }
        LinearLayout wrapper = new LinearLayout(this);
        wrapper.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
        wrapper.setOrientation(LinearLayout.VERTICAL);
        if (center) {
            wrapper.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        int padding = DensityUtil.dip2px(this, 15);
        wrapper.setPadding(padding, padding, padding, padding);
        ImageView icon = new ImageView(this);
        icon.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(this, 17)));
        // An error from the image loader falls back to the default drawable instead of breaking
        // the row.
        try {
            String src = card.getIcon();
            ImageLoaderUtil.displayPublicImage(src, icon, R.drawable.ic_book_default_hor);
        } catch (Exception e) {
            icon.setImageResource(R.drawable.ic_book_default_hor);
        }
        final String desc = card.getDescription();
        TextView textView = new TextView(this);
        textView.setPadding(0, DensityUtil.dip2px(this, 5), 0, DensityUtil.dip2px(this, 6));
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xFFA2A2A2);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        textView.setText(desc);
        ImageView content = new ImageView(this);
        content.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 82)));
        content.setScaleType(ImageView.ScaleType.CENTER_CROP);
        try {
            String src = card.getImg();
            ImageLoaderUtil.displayPublicImage(src, content, R.drawable.ic_book_default_hor);
        } catch (Exception e) {
            content.setImageResource(R.drawable.ic_book_default_hor);
        }

        wrapper.addView(icon);
        wrapper.addView(textView);
        wrapper.addView(content);

        final LandInfo landInfo = card.getLand();
        // The source map is set when the entrance is built, while the page params are attached on
        // each click just before dispatch.
        landInfo.setSf(StatEvent.createTitleMap("009", card.getTitle()));
        wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                landInfo.setTempIntentData(buildPageParams());
                LandTypeRouter.dispatchLand(SignDetailActivity.this, landInfo);
                StatUtil.logEvent("Sign_Entrance_Click", desc);
                // A hand-built string, which buildStatsEvent stores as it is instead of
                // serializing to JSON.
                String pageParams = "{title:" + desc + ",landType:" + landInfo.getLandType() + "}";
                AdStatHelper.addToDB(buildStatsEvent(StatAction.click, "顶部入口_button",
                        getParentPage(), pageParams));
            }
        });
        row.addView(wrapper);

        // Dividers follow entrances 0 and 1 only, giving two separators between three columns.
        if (i < 2) {
            View divider = new View(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 0.5f),
                    LinearLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(0, padding, 0, padding);
            divider.setLayoutParams(lp);
            divider.setBackgroundColor(0xFFF6F6F6);
            row.addView(divider);
        }
    }


    /**
     * Single "no more" footer, created on first use and reused afterwards.
     */
    private TextView footerView;

    /**
     * Removes the footer before adding it, so calls from both loadPage and onFinally don't stack
     * duplicates.
     */
    private void showNoMoreFooter() {
        if (footerView != null) {
            if (recyclerView.getFooterViewCount() > 0) {
                recyclerView.removeFooterView(footerView);
            }
        }
        if (footerView == null) {
            footerView = new TextView(this);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(this, 48));
            footerView.setLayoutParams(lp);
            footerView.setGravity(Gravity.CENTER);
            footerView.setText("没有更多啦～");
            footerView.setTextColor(0xFFA2A2A2);
        }
        recyclerView.addFooterView(footerView);
    }

    /**
     * Forces the inflated load-more view to full width and 45dp height, whether or not inflation
     * gave it layout params.
     */
    private void addLoadMoreFooter() {
        loadInflater();
        View view = inflater.inflate(R.layout.refresh_footer_2, recyclerView, false);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int headerSize = DensityUtil.dip2px(this, 45);
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerSize);
            view.setLayoutParams(lp);
        } else {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = DensityUtil.dip2px(this, 45);
        }
        recyclerView.setOnLoadMoreView(new LoadMoreFooter(view));
    }

    /**
     * Holds the view and a loading flag that WrapRecyclerView reads and sets; being static, it
     * keeps no reference to the activity.
     */
    static class LoadMoreFooter implements WrapRecyclerView.LoadMoreView {
        private boolean loading = false;
        private final View view;

        LoadMoreFooter(View view) {
            this.view = view;
        }

        @Override
        public boolean isLoading() {
            return loading;
        }

        @Override
        public void setLoading(boolean isLoading) {
            loading = isLoading;
        }

        @Override
        public View getView() {
            return view;
        }
    }

    /**
     * Reads exactly the first three cards, so the caller's check that sign has more than two items
     * is required, and further cards are ignored.
     */
    private void addTopEntries(List<CardItem> sign) {
        if (topEntriesAdded) return;
        LinearLayout row = createRowLayout();
        for (int i = 0; i < 3; i++) {
            CardItem card = sign.get(i);
            addEntrance(i, card, row);
        }
        recyclerView.addHeaderView(row);
        addDividerHeader();
        topEntriesAdded = true;
    }

    private void addActiveSection(List<CardItem> active) {
        if (activeAdded) return;
        loadInflater();
        LinearLayout view = (LinearLayout) this.inflater.inflate(R.layout.layout_sign_detail_active, this.recyclerView, false);
        LinearLayout subtitle = (LinearLayout) view.findViewById(R.id.layout_sign_detail_active_subtitle);
        TextView title = (TextView) subtitle.getChildAt(0);
        WrapRecyclerView recycler = (WrapRecyclerView) view.findViewById(R.id.layout_sign_detail_active_recycler);
        title.setText("今日活动");
        // With a single card the adapter is told so and the edge spacers are left out.
        boolean singleItem = active.size() == 1;
        activeAdapter = new SignDetailAdapter(this, singleItem);
        // Snaps the strip so one card settles at a time after a swipe.
        new PagerSnapHelper().attachToRecyclerView(recycler);
        for (CardItem card : active) {
            activeAdapter.addItem(card, null);
        }
        recycler.setAdapter(activeAdapter);
        if (!singleItem) {
            recycler.addHeaderView(createSpacer());
            recycler.addFooterView(createSpacer());
        }
        recycler.setOnItemClickListener(new WrapRecyclerView.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (activeAdapter != null
                        && activeAdapter.getItemCount() > 0) {
                    try {
                        ListItem item = activeAdapter.getItem(position);
                        Object data = item.getData();
                        if (data instanceof CardItem) {
                            CardItem card = (CardItem) data;
                            openCardLand(card, "今日活动_item");
                            StatUtil.logEvent(signActivityClick, card.getTitle());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (activeAdapter == null || activeAdapter.getItemCount() == 0) {
                    return;
                }
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    try {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
                        int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
                        Object firstCard = null;
                        Object lastCard = null;
                        if (firstVisible >= 0 && firstVisible < activeAdapter.getItemCount()) {
                            firstCard = activeAdapter.getItem(firstVisible).getData();
                        }
                        if (lastVisible >= 0 && lastVisible < activeAdapter.getItemCount()) {
                            lastCard = activeAdapter.getItem(lastVisible).getData();
                        }
                        Object card = firstCard instanceof CardItem ? firstCard :
                                (lastCard instanceof CardItem ? lastCard : null);
                        if (card instanceof CardItem) {
                            recordActiveItem((CardItem) card);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The whole strip becomes a single header of the main list, followed by a divider header.
        this.recyclerView.addHeaderView(view);
        addDividerHeader();
        activeAdded = true;
    }

    /**
     * The set lookup keeps repeated scrolls from logging the same card twice.
     */
    private void recordActiveItem(CardItem item) {
        if (reportedActiveItems.contains(item)) {
            return;
        }
        reportedActiveItems.add(item);
        AdStatHelper.addToDB(buildStatsEvent(StatAction.view, "今日活动_item", getParentPage(), item));
        StatUtil.logEvent(signActivityPv, item.getTitle());
    }

    /**
     * 7dp spacer placed before the first and after the last card of a multi-card strip.
     */
    private View createSpacer() {
        View spacer = new View(this);
        int gutter = DensityUtil.dip2px(this, 7);
        spacer.setLayoutParams(new ViewGroup.LayoutParams(gutter,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return spacer;
    }

    /**
     * Shared entry for page-1 loads and load-more; the progress flag is true for the first load
     * and retry, and false for pull and load-more.
     */
    private void loadPage(boolean progress, final int index) {
        if (isEnd) {
            showNoMoreFooter();
            return;
        }
        if (loading) {
            return;
        }
        loading = true;
        if (progress) {
            showProgressDialog("");
        }
        new CardListTask(this, index) {
            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // Only a failed call whose getType() is 1 puts the retry view over rootLayout;
                // other failures just close the dialog, and onFinally resets the paging state.
                if (getType() == 1) {
                    addRetryView(rootLayout, e);
                }
                closeProgressDialog();
            }

            @Override
            protected void onSuccess(CardPage result) throws Exception {
                super.onSuccess(result);
                // isEnd is stored here so onFinally can show the no-more footer in the same run.
                isEnd = result.isEnd();
            }

            @Override
            protected void onCards(List<CardItem> sign,
                                   List<CardItem> active, List<CardItem> list, List<Welfare> welfares) {
                // Rebuilds every adapter row from scratch; header sections are added only on the
                // first call because of their flags.
                removeRetryView();
                if (cardAdapter.getItemCount() > 0) {
                    cardAdapter.clearItems();
                }
                page = getType();
                if (sign != null && sign.size() > 2) {
                    addTopEntries(sign);
                }
                if (active != null && active.size() > 0) {
                    addActiveSection(active);
                }
                // For 3 tasks on an empty adapter the rows become section 0, task 1, divider 2,
                // task 3, divider 4, task 5 and HeaderItem 6, with welfareStartPosition 1 and feed
                // rows from 7.
                if (welfares != null && welfares.size() > 0) {
                    welfareTasks = welfares;
                    SectionItem tasksHeader = new SectionItem("做任务 领福利", "金豆可用于提现");
                    cardAdapter.addItem(tasksHeader, null);
                    // Recorded after the section row is added, so it points at the first task row
                    // that loadWelfares later replaces.
                    welfareStartPosition = cardAdapter.getItemCount();
                    for (int i = 0; i < welfares.size(); i++) {
                        Welfare welfare = welfares.get(i);
                        cardAdapter.addItem(welfare, null);
                        if (i < (welfares.size() - 1)) {
                            cardAdapter.addItem(new DividerItem(), null);
                        }
                    }
                    // The HeaderItem closes the task block, so the 2n-1 rows that loadWelfares
                    // removes never include it.
                    cardAdapter.addItem(new HeaderItem(), null);
                }
                if (list != null && list.size() > 0) {
                    cardAdapter.addItem(new SectionItem("更多精彩"), null);
                    for (CardItem card : list) {
                        cardAdapter.addItem(card, null);
                    }
                }
                cardAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onMoreCards(List<CardItem> cardItems) {
                if (cardItems == null || cardItems.size() == 0) {
                    return;
                }
                page = getType();
                for (CardItem card : cardItems) {
                    cardAdapter.addItem(card, null);
                    cardAdapter.addItem(new DividerItem(), null);
                }
                int size = cardItems.size() * 2;
                cardAdapter.notifyItemRangeInserted(cardAdapter.getItemCount() - size, size);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Runs after success or failure: it clears the loading flag, stops both the pull
                // and load-more indicators, and shows the end footer once isEnd is set.
                loading = false;
                ptrLayout.refreshComplete();
                recyclerView.refreshLoadMoreComplete();
                closeProgressDialog();
                if (isEnd) {
                    showNoMoreFooter();
                }
            }
        }.execute();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull is allowed only when the list cannot scroll further up, which means it is at its
        // top.
        return !recyclerView.canScrollVertically(-1);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // isEnd is cleared so loadPage does not stop at its end check, and the no-more footer is
        // removed before page 1 reloads without a dialog.
        if (loading) return;
        isEnd = false;

        // 下拉后去除页尾
        if (recyclerView.getFooterViewCount() > 0 && footerView != null) {
            recyclerView.removeFooterView(footerView);
        }

        loadPage(false, 1);
    }

    @Override
    public boolean onLoadMore() {
        if (!isEnd && !loading) {
            loadPage(false, page + 1);
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(View view, int position) {
        if (cardAdapter != null) {
            ListItem listItem = cardAdapter.getItem(position);
            Object data = listItem.getData();
            if (data instanceof CardItem) {
                openCardLand((CardItem) data, "信息流_item");
            } else if (data instanceof Welfare) {
                Welfare welfare = (Welfare) data;
                handleWelfareTask(welfare);
                AdStatHelper.addToDB(buildStatsEvent(StatAction.click, "任务_item", getParentPage(), welfare));
                StatUtil.logEvent(signTaskClick, "任务点击数");
            }
        }
    }

    /**
     * Dispatches on the task's numeric code from 0 to 5; any other code does nothing.
     */
    private void handleWelfareTask(Welfare welfare) {
        if (welfare == null) return;
        final int index = welfare.getWelfare();
        if (index == 0) {//邀请好友
            inviteFriends();
        } else if (index == 1) {//金豆明细
            openBeanDetail();
        } else if (index == 2) {//绑定手机
            bindPhoneForTask();
        } else if (index == 3) {//关注微信
            followWechat();
        } else if (index == 4) { //时长兑换代金券
            openTimeExchange();
        } else if (index == 5) {//分享
            // The login toast is a hint only, and the share flow continues either way.
            User user = UserManager.getCurrentUser();
            if (user == null || user.isTempUser()) {
                ToastUtil.show(this, "登录后分享才能获得金豆！");
            }
            // When opened from the gold-beans or vouchers screen, MainActivity is sent the
            // share-task event before it is opened.
            if (StringUtil.isNotEmpty(fromPage)
                    && (fromPage.equalsIgnoreCase(MyGoldBeansActivity.class.getName())
                    || fromPage.equalsIgnoreCase(MyVouchersActivity.class.getName()))) {
                sendEvent(new Event(findLocation(MainActivity.class), DeviceInfo.EVENT_SHARE_TASK_CLICKED));
            }
            // MainActivity is started with argument 1 after a 500 ms delay, posted on the list
            // view.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(MainActivity.newIntent(SignDetailActivity.this, 1));
                }
            }, 500);
        }
    }

    private void inviteFriends() {
        // The invite page opens only when CheckLoginHighTask succeeds; needsReload is set there,
        // and a missing URL config falls back to a fixed address.
        new CheckLoginHighTask(this) {
            @Override
            protected void onSuccess(Void result) throws Exception {
                super.onSuccess(result);
                needsReload = true;
                UrlConfig urlConfig = AppConfigLoader.getUrlInfo();
                String url = urlConfig == null
                        ? "https://h.bookapp.example/invite?hostsdk=fullscreen"
                        : urlConfig.getInvitation();
                startActivity(WebViewActivity.createIntent(SignDetailActivity.this, "邀请收徒", url, false));
            }
        }.execute();
    }

    private void openBeanDetail() {
        needsReload = true;
        startActivity(MyGoldBeansActivity.newIntent(SignDetailActivity.this, "福利中心"));
    }

    /**
     * Without a current user nothing happens.
     */
    private void bindPhoneForTask() {
        final User user = UserManager.getCurrentUser();
        if (user == null) return;
        checkPhoneBinding(user);
    }

    private void checkPhoneBinding(final User user) {
        StatUtil.logEvent("Task_Center_Click", "绑定手机");
        // When a phone number is already set, the click is only logged.
        if (StringUtil.isEmpty(user.getTel())) {
            bindMobile(user);
        }
    }

    private void bindMobile(final User user) {
        // The number is checked again once the login task succeeds, and the bind screen opens only
        // if it is still empty.
        new CheckLoginTask(this, false) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                String type = (String) result;
                super.onSuccess(type);
                if (user != null && StringUtil.isEmpty(user.getTel())) {
                    startActivity(BindMobileActivity.newIntent(SignDetailActivity.this));
                    needsReload = true;
                }
            }
        }.execute();
    }

    private void followWechat() {
        // Opens a fixed web page with no login check, unlike the invite and time-exchange tasks.
        needsReload = true;
        StatUtil.logEvent("Task_Center_Click", "关注微信");
        startActivity(BarHasSharedWebActivity.newIntent(SignDetailActivity.this,
                "关注流程",
                "https://c.bookapp.example/WebResource/page/spa/concernWechatNew.html?hostsdk=unshareable",
                false));
    }

    private void openTimeExchange() {
        // The exchange screen opens, and needsReload is set, only after the login check succeeds.
        new CheckLoginHighTask(this) {
            @Override
            protected void onSuccess(Void result) throws Exception {
                super.onSuccess(result);
                needsReload = true;
                startActivity(ReadTimeExChangeActivity.newIntent(SignDetailActivity.this));
                StatUtil.logEvent("Task_Center_Click", "时长兑换代金券");
            }
        }.execute();
    }

    /**
     * Used by both feed and activity-strip clicks; target names the stat target so the two sources
     * stay apart in the records.
     */
    private void openCardLand(CardItem item, String target) {
        LandInfo landInfo = item.getLand();
        landInfo.setSf(StatEvent.createTitleMap("009", item.getTitle()));
        landInfo.setTempIntentData(buildPageParams());
        LandTypeRouter.dispatchLand(this, landInfo);
        StatUtil.logEvent("Sign_Flow_Card_Click", item.getTitle());
        AdStatHelper.addToDB(buildStatsEvent(StatAction.click, target,
                getParentPage(), item));
    }

    /**
     * Builds a record for this page with the given action, target and parent page.
     */
    public StatRecord buildStatsEvent(StatAction action, String target,
                                      String parentPage, Object actionParams) {
        StatRecord event = StatRecord.getNewInstance();
        event.setPage(PageKey.qian_dao.name());
        event.setParentPage(parentPage);
        if (actionParams != null) {
            // Strings are stored as they are, other objects are serialized to JSON with Gson, and
            // null leaves the action params unset.
            if (actionParams instanceof String) {
                event.setActionParams((String) actionParams);
            } else {
                event.setActionParams(GsonUtil.getGson().toJson(actionParams));
            }
        }
        event.setAction(action.name());
        event.setTarget(target);
        return event;
    }
}
