/*
 * Shows the VIP zone: a list of book shelf sections under a single header view, and records click,
 * page-view and book-exposure statistics. Which header is used depends on whether the current user
 * has VIP time left. onCreate attaches the adapter, starts loadVipBooks and installs a scroll
 * listener. The first load task's onFinally chains reloadBooks, and that task refreshes the
 * adapter and closes the progress dialog opened by the first. onResume calls refreshHeader, which
 * swaps headers only when the VIP state no longer matches the header shown. Every statistics
 * record is built by createLog, and card page ids collected statically through addCardPageId are
 * reported in onDestroy.
 */
package com.pelverix.activity;

import com.pelverix.model.Book;

import analytics.AdStatHelper;

import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.core.sdk.core.ActionBarConfig;
import com.core.sdk.ui.adapter.ListItem;
import com.core.sdk.ui.imageview.CircleImageView;
import com.pelverix.R;
import com.pelverix.adapter.VIPZoneAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.holder.ItemHolder;
import com.pelverix.model.ShelfSection;
import com.pelverix.model.VipInfo;
import com.pelverix.model.User;
import com.pelverix.task.BookListLoadTask;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.StatUtil;
import com.pelverix.util.UserManager;

import app.ui.holder.VipZoneCardHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import kit.GsonUtil;

import roboguice.inject.InjectView;

import app.api.AppConfigLoader;

import app.response.UrlConfig;

public class VIPZoneActivity extends SupperActivity implements View.OnClickListener {

    /**
     * Static, so one list is shared by every instance; addCardPageId fills it, onDestroy reports
     * and then nulls it, which is why addCardPageId recreates it on null.
     */
    private static ArrayList<String> vipCardPageIds = new ArrayList<>();

    @InjectView(R.id.act_vip_zone_list)
    private FamiliarRecyclerView vipZoneList;
    /**
     * Receives the ShelfSection items appended by both load tasks.
     */
    private VIPZoneAdapter adapter;

    /**
     * True once inflateOpenHeader has built the open header; later calls only rebind the shared
     * view fields below to that header.
     */
    private boolean openHeaderInflated = false;
    private View openHeaderView;
    /**
     * userIconView, nicknameView and vipDateView point at whichever header was last inflated or
     * rebound, and refreshHeader writes through them.
     */
    private CircleImageView userIconView;
    private TextView nicknameView;
    private TextView vipDateView;
    private View bookLibView;
    private View privilegeView;
    private TextView goZoneView;

    /**
     * Mirror of openHeaderInflated for the non-VIP header.
     */
    private boolean noOpenHeaderInflated = false;
    private View noOpenHeaderView;
    private View noOpenBtnView;
    private View noOpenLookView;
    private FamiliarRecyclerView noOpenRecyclerView;
    /**
     * Created only when the non-VIP header is first inflated, so it can still be null in
     * onDestroy.
     */
    private OpenVipActivity.FooterAdapter vipPrivilegeAdapter;

    /**
     * 已曝光VipZoneBook id列表
     */
    private ArrayList<String> exposedItemIds = new ArrayList<>();

    public static Intent newIntent(Context context) {
        return new Intent(context, VIPZoneActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_vip_zone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new VIPZoneAdapter(this);
        vipZoneList.setAdapter(adapter);
        loadVipBooks();

        // On every scroll event, walks the visible card holders and their inner lists and logs
        // each visible Book once per activity instance, deduplicated through exposedItemIds.
        vipZoneList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager glm = (LinearLayoutManager) layoutManager;
                    int firstPosition = glm.findFirstVisibleItemPosition();
                    int lastPosition = glm.findLastVisibleItemPosition();

                    // The whole scan is skipped while either index is 0 or NO_POSITION (-1). For
                    // example, first=0 and last=3 logs nothing until the list has scrolled so that
                    // first is at least 1.
                    if (firstPosition <= 0 || lastPosition <= 0) {
                        return;
                    }

                    for (int i = firstPosition; i <= lastPosition; i++) {
                        // Returns null for positions that are not laid out, and the instanceof
                        // check drops those.
                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                        if (holder instanceof VipZoneCardHolder) {
                            VipZoneCardHolder vipZoneCardHolder = (VipZoneCardHolder) holder;
                            ArrayList<AbsListView> listViews = vipZoneCardHolder.getListViews();
                            if (listViews == null || listViews.size() <= 0) {
                                continue;
                            }
                            String categoryName = vipZoneCardHolder.getCategoryName();
                            for(AbsListView list: listViews){
                                int firstPos = list.getFirstVisiblePosition();
                                int lastPos = list.getLastVisiblePosition();
                                // Inclusive positions within the inner list's own adapter,
                                // independent of the outer RecyclerView positions.
                                for(int j = firstPos; j <= lastPos; j++){
                                    Object rawObject = list.getAdapter().getItem(j);
                                    Book book = null;
                                    // Inner adapters may hold ItemHolder or ListItem wrappers;
                                    // both are unwrapped through getData, and only Book payloads
                                    // are logged.
                                    if(rawObject instanceof ItemHolder){
                                        ItemHolder itemHolder = (ItemHolder) rawObject;
                                        Object data = itemHolder.getData();
                                        if(data instanceof Book){
                                            book = (Book) data;
                                        }
                                    }else if(rawObject instanceof ListItem){
                                        ListItem item = (ListItem) rawObject;
                                        Object data = item.getData();
                                        if(data instanceof Book){
                                            book = (Book) data;
                                        }
                                    }
                                    if(book != null && !isExposed(book.getId())){
                                        // View record: the params are the book's buildParamsMap as
                                        // JSON, and the target is the category name plus "_item"
                                        // (category "X" gives "X_item").
                                        AdStatHelper.addToDB(createLog(StatAction.view,GsonUtil.getGson().toJson(book.buildParamsMap()),categoryName+"_item"));
                                        exposedItemIds.add(book.getId());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        // The only action bar item is the clickable search view, so every click reaching
        // onActionBarClick opens search.
        ActionBarConfig actionBarConfig = new ActionBarConfig("VIP专区");
        ArrayList<ActionBarConfig.ActionBarItem> items = new ArrayList<>();
        ActionBarConfig.ActionBarItem searchItem = new ActionBarConfig.ActionBarItem(getTopSearchView());
        searchItem.setClickable(true);
        items.add(searchItem);
        actionBarConfig.setItems(items);
        return actionBarConfig;
    }

    @Override
    protected void onGoBack() {
        finish();
    }

    @Override
    public void onActionBarClick(View v) {
        super.onActionBarClick(v);
        startActivity(VIPZoneSearchActivity.newIntent(this));
        trackPage("VIP_Search");
        AdStatHelper.addToDB(createLog(StatAction.click,"搜索_button"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume so the header follows the VIP state UserManager reports at that
        // moment, including after returning from another screen.
        refreshHeader();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.destroy();
        }
        if (vipPrivilegeAdapter != null) {
            vipPrivilegeAdapter.destroy();
        }
        // Each stored card page id produces one StatUtil event and one view record whose target is
        // the id plus "_card".
        if (vipCardPageIds != null && vipCardPageIds.size() > 0) {
            for (String pageId : vipCardPageIds) {
                HashMap<String, String> data = new HashMap<>();
                data.put("VIP_Card_PV", pageId);
                StatUtil.onEvent(VIPZoneActivity.this, "VIP_Card_PV", data);
                AdStatHelper.addToDB(createLog(StatAction.view,pageId+"_card"));
            }
        }
        vipCardPageIds = null;
        if(exposedItemIds != null){
            exposedItemIds.clear();
        }
    }

    /**
     * 刷新头部视图
     * 第一次、 会员过期、 开通会员、 续订会员 都可触发
     */
    private void refreshHeader() {
        // Returns early when the last header already matches the current VIP state. Otherwise it
        // inflates or rebinds the matching header, fills it, and replaces all headers with it.
        int headerCnt = vipZoneList.getHeaderViewsCount();
        VipInfo vipInfo = UserManager.getVipInfo();
        // A null VipInfo, or a free time of zero or less, counts as not VIP.
        boolean isVipOpen = vipInfo != null && vipInfo.getVipFreeTime() > 0;
        if (headerCnt > 0) {
            View oldHead = vipZoneList.getLastHeaderView();
            if (oldHead == openHeaderView && isVipOpen) {
                return;
            }
            if (oldHead == noOpenHeaderView && !isVipOpen) {
                return;
            }
        }

        View headerView;
        if (isVipOpen) {
            inflateOpenHeader();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            // The end time is treated as epoch milliseconds, formatted as yyyy-MM-dd and followed
            // by the " 到期" suffix.
            String vipEndDate = sdf.format(new Date(vipInfo.getVipEndTime())) + " 到期";
            vipDateView.setText(vipEndDate);
            headerView = openHeaderView;
        } else {
            inflateNoOpenHeader();
            // vipDateView now refers to the non-VIP header's date view, because
            // inflateNoOpenHeader just rebound it.
            vipDateView.setText("你还不是VIP哦");
            headerView = noOpenHeaderView;
        }

        User user = UserManager.getUser();
        // With no user, the name and avatar keep their layout defaults or whatever was set
        // earlier.
        if (user != null) {
            nicknameView.setText(user.getTempNickNameBy());
            ImageLoaderUtil.loadUserAvatar(user.getUserIconURL(), user, userIconView);
        }
        nicknameView.setTextColor(0xFF353C46);
        vipDateView.setTextColor(0xFF353C46);

        // Existing headers are removed before adding, so the list ends with exactly this one
        // header.
        if (headerCnt > 0) {
            vipZoneList.removeHeaderViews();
        }
        vipZoneList.addHeaderView(headerView);
    }

    /**
     * Builds the open header once. The view is inflated with attachToRoot false because
     * addHeaderView attaches it. The go-zone button is turned into the renewal button, and its
     * clicks, like the book library and privilege clicks, go to onClick.
     */
    private void inflateOpenHeader() {
        if (openHeaderInflated) {
            userIconView = (CircleImageView) openHeaderView.findViewById(R.id.header_open_vip_icon);
            nicknameView = (TextView) openHeaderView.findViewById(R.id.header_open_vip_name);
            vipDateView = (TextView) openHeaderView.findViewById(R.id.header_open_vip_date);
            return;
        }
        // Must run before the inherited inflater field is used.
        loadInflater();
        openHeaderView = inflater.inflate(R.layout.header_vip_zone_open, vipZoneList, false);

        userIconView = (CircleImageView) openHeaderView.findViewById(R.id.header_open_vip_icon);
        nicknameView = (TextView) openHeaderView.findViewById(R.id.header_open_vip_name);
        vipDateView = (TextView) openHeaderView.findViewById(R.id.header_open_vip_date);
        bookLibView = openHeaderView.findViewById(R.id.header_vip_zone_open_book_lib);
        privilegeView = openHeaderView.findViewById(R.id.header_vip_zone_open_privilege);
        goZoneView = (TextView) openHeaderView.findViewById(R.id.header_open_vip_go_zone);
        goZoneView.setText("续订VIP");
        goZoneView.setVisibility(View.VISIBLE);
        goZoneView.setBackgroundResource(R.drawable.sl_vip_zone_open_btn);

        bookLibView.setOnClickListener(this);
        privilegeView.setOnClickListener(this);
        goZoneView.setOnClickListener(this);
        openHeaderInflated = true;
    }

    /**
     * Builds the non-VIP header once. It reuses the open header's icon, name and date ids, so the
     * shared fields work for both layouts. It hides the go-zone button and fills the privilege
     * list with four fixed items.
     */
    private void inflateNoOpenHeader() {
        if (noOpenHeaderInflated) {
            userIconView = (CircleImageView) noOpenHeaderView.findViewById(R.id.header_open_vip_icon);
            nicknameView = (TextView) noOpenHeaderView.findViewById(R.id.header_open_vip_name);
            vipDateView = (TextView) noOpenHeaderView.findViewById(R.id.header_open_vip_date);
            return;
        }
        loadInflater();
        noOpenHeaderView = inflater.inflate(R.layout.header_vip_zone_no_open, vipZoneList, false);
        userIconView = (CircleImageView) noOpenHeaderView.findViewById(R.id.header_open_vip_icon);
        nicknameView = (TextView) noOpenHeaderView.findViewById(R.id.header_open_vip_name);
        vipDateView = (TextView) noOpenHeaderView.findViewById(R.id.header_open_vip_date);
        noOpenHeaderView.findViewById(R.id.header_open_vip_go_zone).setVisibility(View.GONE);
        noOpenBtnView = noOpenHeaderView.findViewById(R.id.header_vip_zone_no_open_btn);
        noOpenLookView = noOpenHeaderView.findViewById(R.id.header_vip_zone_no_open_look);
        noOpenRecyclerView = (FamiliarRecyclerView) noOpenHeaderView.findViewById(R.id.header_vip_zone_no_open_recycler);
        vipPrivilegeAdapter = new OpenVipActivity.FooterAdapter(this);

        vipPrivilegeAdapter.addItem(new OpenVipActivity.FooterItem(R.drawable.footer_open_vip_free, "免费畅读", "VIP专区上万好书 在线免费阅读"), null);
        vipPrivilegeAdapter.addItem(new OpenVipActivity.FooterItem(R.drawable.footer_open_vip_identity, "尊贵身份", "点亮VIP身份标识 彰显尊贵身份"), null);
        vipPrivilegeAdapter.addItem(new OpenVipActivity.FooterItem(R.drawable.footer_open_vip_sale, "全场八折", "购买书籍享八折优惠 （除特价书）"), null);
        vipPrivilegeAdapter.addItem(new OpenVipActivity.FooterItem(R.drawable.footer_open_vip_repair, "免费补签", "每周可免费补签1天 周末抽奖不掉队"), null);

        noOpenRecyclerView.setAdapter(vipPrivilegeAdapter);
        // Any privilege item opens the privilege detail page, using the configured URL or the
        // built-in one when no config is loaded, the same way the privilegeView branch of onClick
        // does.
        noOpenRecyclerView.setOnItemClickListener(new FamiliarRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(FamiliarRecyclerView familiarRecyclerView, View view, int i) {
                UrlConfig urlConfig = AppConfigLoader.getUrlInfo();
                String vipDesc = urlConfig == null ? "https://c.vipbooks.example/WebResource/page/spa/vipDetail.html?hostsdk=unshareable" : urlConfig.getVipDesc();
                startActivity(BarHasSharedWebActivity.createIntent(VIPZoneActivity.this, "VIP特权详情", vipDesc, false));
                StatUtil.onEvent("VIP_Buy_Privilege_Clicked");
                AdStatHelper.addToDB(createLog(StatAction.click,"VIP特权_button"));
            }
        });
        noOpenBtnView.setOnClickListener(this);
        noOpenLookView.setOnClickListener(this);
        noOpenHeaderInflated = true;
    }

    /**
     * Type 0 load. onPreExecute shows the progress dialog, and onFinally always chains
     * reloadBooks, whose onFinally closes it, so the dialog stays up across both tasks.
     */
    private void loadVipBooks() {
        BookListLoadTask task = new BookListLoadTask(this, 0) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                // Unchecked cast: the result is handled as a list of ShelfSection.
                handleBooks((List<ShelfSection>) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("加载中...");
            }

            protected void handleBooks(List<ShelfSection> sections) throws Exception {
                super.onSuccess(sections);
                if (sections == null || sections.size() == 0) {
                    return;
                }
                // Sections whose book list is null or empty are skipped; the rest are appended
                // without a refresh here.
                for (ShelfSection sec : sections) {
                    if (sec.getBooks() == null || sec.getBooks().size() <= 0) {
                        continue;
                    }
                    adapter.addItem(sec, null);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // The page view and the exposure of the open-VIP button are logged in onFinally,
                // so they are recorded whether or not the load succeeded.
                reloadBooks();
                //添加pv
                AdStatHelper.addToDB(createLog(StatAction.view,PageKey.page_self.name())
                        .addPageHistoryMap(getPageHistoryMap())
                );
                //添加开通vip按钮曝光
                AdStatHelper.addToDB(createLog(StatAction.view,"开通VIP_button"));
            }
        };
        task.execute();
    }

    /**
     * Type 2 load that appends more sections to the same adapter. notifyDataSetChanged is called
     * only here, so sections from both loads appear together after this task finishes.
     */
    private void reloadBooks() {
        BookListLoadTask task = new BookListLoadTask(this, 2) {

            @Override
            protected void onSuccess(Object o) throws Exception {
                handleBooks((List<ShelfSection>) o);
            }

            protected void handleBooks(List<ShelfSection> sections) throws Exception {
                super.onSuccess(sections);
                if (sections == null || sections.size() == 0) {
                    return;
                }
                for (ShelfSection sec : sections) {
                    if (sec.getBooks() == null || sec.getBooks().size() <= 0) {
                        continue;
                    }
                    adapter.addItem(sec, null);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                adapter.notifyDataSetChanged();
                closeProgressDialog();
            }
        };
        task.execute();
    }

    @Override
    public void onClick(View v) {
        // The non-VIP "look" button shares the book-library action.
        if (v == bookLibView || v == noOpenLookView) {
            startActivity(VipClassifyDetailActivity.newIntent(this));
            trackPage("VIP_Category");
            AdStatHelper.addToDB(createLog(StatAction.click,"VIP书库_button"));
        } else if (v == privilegeView) {
            UrlConfig urlConfig = AppConfigLoader.getUrlInfo();
            String vipDesc = urlConfig == null ? "https://c.vipbooks.example/WebResource/page/spa/vipDetail.html?hostsdk=unshareable" : urlConfig.getVipDesc();
            startActivity(BarHasSharedWebActivity.createIntent(this, "VIP特权详情", vipDesc, false));
            trackPage("VIP_Privilege");
            AdStatHelper.addToDB(createLog(StatAction.click,"VIP特权_button"));
        } else if (v == goZoneView || v == noOpenBtnView) {
            startActivity(OpenVipActivity.createIntent(this,"VIP专区_button"));
            String btn;
            if(v == goZoneView){
                btn = "续期VIP_button";
            }else {
                btn = "开通VIP_button";
            }
            umengClickTj("VIP_Buy_Clicked",btn);
            AdStatHelper.addToDB(createLog(StatAction.click,btn));
        }
    }

    private void trackPage(String pageName) {
        StatUtil.onEvent(this, pageName);
    }

    /**
     * Duplicate ids are ignored through contains, so each card page is reported at most once in
     * onDestroy.
     */
    public static void addCardPageId(String pageId) {
        if (vipCardPageIds == null) {
            vipCardPageIds = new ArrayList<>();
        }
        if (!vipCardPageIds.contains(pageId)) {
            vipCardPageIds.add(pageId);
        }
    }

    /**
     * 是否曝光
     * @param id itemId
     * @return bool
     */
    private boolean isExposed(String id){
        // Recreated lazily, so a check never fails on a null list.
        if(exposedItemIds == null){
            exposedItemIds = new ArrayList<>();
        }
        return exposedItemIds.contains(id);
    }

    /**
     * Shortcut that uses empty action params.
     */
    public StatRecord createLog(StatAction action, String target) {
        return createLog(action,"",target);
    }

    /**
     * Every record is stamped with the vip_zhu_ye page key and the parent page supplied by the
     * base activity.
     */
    public StatRecord createLog(StatAction action, String params, String target) {
        StatRecord statRecord = StatRecord.getNewInstance();
        statRecord.setPage(PageKey.vip_zhu_ye.name());
        statRecord.setParentPage(getParentPage());
        statRecord.setAction(action.name());
        statRecord.setActionParams(params);
        statRecord.setTarget(target);
        return statRecord;
    }
}
