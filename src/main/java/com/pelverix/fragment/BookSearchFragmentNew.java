/*
 * Builds the discovery tab: a title bar with search and scan buttons, and a list whose header
 * holds up to four entrance icons and whose rows are banner cards, all filled from one config
 * load. onViewCreated sets up the adapter, header and scroll listener, then starts
 * LoadSearchConfigDataTask, whose result fills searchConfig, the header and the adapter. The
 * scroll listener and onCardImagesVisible read that config to log each entrance, card and card
 * image as viewed once, using exposedKeys to remember what was already sent. Clicks on icons,
 * cards and card content send a LandInfo through LandTypeRouter with buildPageParams attached and
 * store a click StatRecord. The scan button checks the user and camera permission, and a scan
 * result arriving in onActivityResult leads to a scan login, a book page or a web page.
 */
package com.pelverix.fragment;

import app.stat.PageKey;
import app.stat.StatRecord;
import app.stat.StatAction;
import app.device.DeviceInfo;
import analytics.AdStatHelper;
import com.pelverix.model.OperateAd;
import holder.SearchBannerCardHolder;
import com.pelverix.core.ThemeManager;
import dialog.ConfirmDismissListener;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.core.sdk.core.Event;
import com.core.sdk.core.Logger;
import com.core.sdk.core.UITask;
import com.pelverix.R;
import com.pelverix.activity.BarHasSharedWebActivity;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookSearchActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.adapter.SearchResultAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.EntranceIcon;
import com.pelverix.model.LandInfo;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.BannerCard;
import com.pelverix.model.HomeCardList;
import com.pelverix.model.User;
import com.pelverix.task.LoadSearchConfigDataTask;
import com.pelverix.task.ServerConfigModelLoadTask;
import com.pelverix.task.ScanLoginTask;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.UserManager;
import com.pelverix.util.ThemeUtil;
import com.pelverix.util.StatUtil;
import com.pelverix.util.LandTypeRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kit.DensityUtil;
import kit.GsonUtil;
import kit.StringUtil;
import kit.ToastUtil;

import roboguice.inject.InjectView;

/**
 * Serves as its own listener for title-bar clicks, list item clicks, tab changes and card content
 * callbacks, because the adapter is built with this fragment passed in.
 */
public class BookSearchFragmentNew extends SuperFragment implements View.OnClickListener
        , FamiliarRecyclerView.OnItemClickListener, MainActivity.TabChangeListener,SearchBannerCardHolder.Listener{

    @InjectView(R.id.main_tab_bar_layout_title)
    TextView titleView;

    @InjectView(R.id.main_tab_bar_layout_right)
    ImageView searchButton;

    @InjectView(R.id.main_tab_bar_layout_back_iv)
    ImageView scanButton;


    @InjectView(R.id.frag_search_bar_line)
    View searchBarLine;


    @InjectView(R.id.frag_search_list_view)
    FamiliarRecyclerView recyclerView;

    @InjectView(R.id.fg_book_search_fg_err_layout)
    RelativeLayout errorLayout;

    @InjectView(R.id.main_tab_bar_rlayout)
    View titleBarLayout;

    /**
     * Inflated once in initHeaderViews and kept GONE until showEntranceIcons receives at least one
     * icon.
     */
    private View headerView;
    /**
     * Last config that loaded with a non-null result; while it is null the scroll listener logs
     * nothing.
     */
    private HomeCardList searchConfig;
    /**
     * Set to null in onDestroyView, so every later callback that touches it checks for null first.
     */
    SearchResultAdapter adapter = null;

    private boolean isActive = false;

    /**
     * The four header slots in layout order; entrance icon i goes into slot i, and icons past the
     * fourth are not shown.
     */
    private List<LinearLayout> headerLayouts = new ArrayList<>();

    /**
     * 已经曝光过的页面或item map
     * key:
     * 最外层滚动定位key格式：top_title ,其中title为入口title,取入口中的title
     * 滚动item key格式: card_title,其中title为卡片的title
     */
    private Map<String, String> exposedKeys = new HashMap<>();

    /**
     * 上次曝光到的滚动位置
     */
    private int lastExposedPosition = -1;

    /**
     * Only a theme-change event does work here: it reapplies the same title bar colors as
     * initTitleBar, posted to the UI thread through postRunOnUi. All other events go only to
     * super.
     */
    @Override
    public void executeEvent(Event event) {
        super.executeEvent(event);
        if (event == null) return;

        if (event.getWhat() == DeviceInfo.THEME_CHANGED) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    titleBarLayout.setBackgroundColor(ThemeUtil.getTitleBarColor());
                    int titleTextColor = ThemeUtil.getTitleTextColor();
                    titleView.setTextColor(titleTextColor);
                    searchButton.setColorFilter(titleTextColor);
                    scanButton.setColorFilter(titleTextColor);
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        initTitleBar();

        // The adapter is created before the header and the config load, because handleConfig adds
        // cards to it when the task returns.
        adapter = new SearchResultAdapter(getActivity(), this);

        initHeaderViews();
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(this);
        recyclerView.addOnScrollListener(scrollListener);

        // Runs asynchronously; the list and header stay empty until handleConfig runs.
        loadSearchConfig();

        // A second background task is started as well, with isOpened overridden to return false.
        new ServerConfigModelLoadTask(getActivity()) {
            @Override
            protected boolean isOpened() {
                return false;
            }
        }.execute();

        // Run here and again in onResume, so the line's visibility is recomputed each time the
        // fragment comes back.
        updateSearchBarVisibility();
    }

    /**
     * 初始化title bar
     */
    private void initTitleBar() {
        // Text and icon tints come from the same ThemeUtil values that executeEvent reapplies
        // after a theme change.
        titleBarLayout.setBackgroundColor(ThemeUtil.getTitleBarColor());
        int titleTextColor = ThemeUtil.getTitleTextColor();
        titleView.setTextColor(titleTextColor);
        searchButton.setColorFilter(titleTextColor);

        titleView.setText("发现");

        searchButton.setOnClickListener(this);

        scanButton.setColorFilter(titleTextColor);
        scanButton.setImageResource(R.drawable.ic_search_fg_scan);
        // Gives the scan icon 10 dp of padding on every side, converted to pixels for this screen.
        int dp10=DensityUtil.dip2px(getActivity(),10.0F);
        scanButton.setPadding(dp10,dp10,dp10,dp10);
        scanButton.setVisibility(View.VISIBLE);

        scanButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSearchBarVisibility();
    }

    /**
     * Calling equals on the literal means a null theme id hides the line instead of throwing.
     */
    private void updateSearchBarVisibility() {
        String themeID=ThemeManager.getInstance().getCurrentThemeId();
        if("wb".equals(themeID)){
            searchBarLine.setVisibility(View.VISIBLE);
        }else{
            searchBarLine.setVisibility(View.GONE);
        }
    }

    private void initHeaderViews() {
        // Inflated with the global view as parent but not attached, so the list can add it as a
        // header view. Each slot is later read as an ImageView at child 0 and a TextView at child
        // 1.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.head_search_fg_layout, getGlobalView(), false);
        LinearLayout item1 = (LinearLayout) headerView.findViewById(R.id.header_search_fg_top_layout1);
        LinearLayout item2 = (LinearLayout) headerView.findViewById(R.id.header_search_fg_top_layout2);
        LinearLayout item3 = (LinearLayout) headerView.findViewById(R.id.header_search_fg_top_layout3);
        LinearLayout item4 = (LinearLayout) headerView.findViewById(R.id.header_search_fg_top_layout4);

        headerLayouts.add(item1);
        headerLayouts.add(item2);
        headerLayouts.add(item3);
        headerLayouts.add(item4);


        headerView.setVisibility(View.GONE);
        recyclerView.addHeaderView(headerView);
    }

    private void loadSearchConfig() {

        // The progress dialog opens in onPreExecute and closes in onFinally, so it closes after
        // both success and failure.
        LoadSearchConfigDataTask task = new LoadSearchConfigDataTask(getActivity()) {
            @Override
            protected void onSuccess(HomeCardList searchHotList) throws Exception {
                handleConfig(searchHotList);

            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在加载...");
            }

            // onSuccess hands its result here, and this method calls super.onSuccess itself. A
            // result that arrives after the view is destroyed is dropped before any view is
            // touched. For example, a config with 3 icons and 5 cards shows 3 header slots and
            // adds 5 adapter items, followed by one notifyDataSetChanged.
            protected void handleConfig(HomeCardList config) throws Exception {
                super.onSuccess(config);

                if (viewDestroyed || adapter == null) return;
                if (config == null) {
                    showErrorIn(errorLayout, new Exception("result is null"));

                } else {
                    searchConfig = config;
                    //更新header
                    List<EntranceIcon> icons = config.getIcons();
                    showEntranceIcons(icons);
                    //更新banner card
                    List<BannerCard> cards = config.getCards();
                    // An empty card list returns before notifying the adapter; the header icons
                    // have already been set above.
                    if (cards == null || cards.size() == 0) return;

                    for (BannerCard card : cards) {
                        adapter.addItem(card, null);
                    }
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // Any failure shows the error layout, and onRetry is the path that starts the load
                // again.
                super.onException(e);

                showErrorIn(errorLayout, new Exception("load data error"));

            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        };
        task.execute();
    }

    /**
     * Clears the adapter first so the reload does not add the cards twice. exposedKeys is kept, so
     * items already logged as viewed are not logged again.
     */
    @Override
    protected void onRetry() {
        super.onRetry();
        errorLayout.setVisibility(View.GONE);
        adapter.clearItems();
        adapter.notifyDataSetChanged();
        loadSearchConfig();
    }

    private void showEntranceIcons(final List<EntranceIcon> icons) {
        // With no icons the header stays hidden and no slot is filled.
        if (icons == null || icons.size() == 0) return;

        if (headerLayouts.size() == 0) return;

        headerView.setVisibility(View.VISIBLE);
        // Stops at the smaller of the two sizes. For example, 6 icons fill all 4 slots, while 2
        // icons fill only the first two slots and the other two keep their layout defaults.
        for (int i = 0; i < icons.size() && i < headerLayouts.size(); i++) {
            final ImageView imageView = (ImageView) headerLayouts.get(i).getChildAt(0);
            final TextView textView = (TextView) headerLayouts.get(i).getChildAt(1);

            try {
                final EntranceIcon entrance = icons.get(i);
                textView.setText(entrance.getTitle());
                String imageUrl = entrance.getIcon();
                // The image cache key is the URL with a "found_" prefix, and
                // R.drawable.err_request is passed for a failed load.
                ImageLoaderUtil.displayDefaultImage(imageUrl, "found_" + imageUrl, imageView, R.drawable.err_request);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An icon with no land does nothing on click, and no click is logged for
                        // it.
                        if (entrance.getLand() == null)
                            return;

                        LandInfo land=entrance.getLand().toMsgLandModel();
                        // Page parameters ride along with the land so the target screen gets the
                        // source page and page history.
                        land.setTempIntentData(buildPageParams());
                        LandTypeRouter.dispatchLand(getActivity(), land);

                        //统计
                        AdStatHelper.addToDB(buildEvent(StatAction.click.name(), "入口_button", buildEntranceParams(entrance)));

                        StatUtil.onEventWithValue("Discover_Entrance_Click", entrance.getTitle());
                    }
                });

                // Tapping the title forwards to the image's click, so both share one handler and
                // one stat record.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageView.performClick();
                    }
                });
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the listener and nulling the adapter stops both scroll logging and late config
        // results from using a list that is gone.
        recyclerView.removeOnScrollListener(scrollListener);
        if (adapter != null) {
            adapter.destroy();
            adapter = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results are ignored; only request code 1 is read, from the "result"
        // extra.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // 二维码扫描结果
            case 1:
                String code = data.getExtras().getString("result");
                Logger.i(tag, "scan code result:" + code);
                handleScanResult(code);
                break;

            default:
                break;
        }
    }

    private void handleScanResult(String url) {
        if (StringUtil.isEmpty(url)) return;
        if (!(url.contains("UserLogin") || url.contains("ReadBook"))) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                startActivity(BarHasSharedWebActivity.createIntent(getActivity(), "扫一扫", url, false));
            } else {
                ToastUtil.show(getActivity(), "暂时不支持此类操作");
            }
            return;
        }
        if (url.contains("UserLogin")) {
            loginByScan(Uri.parse(url).getQueryParameter("sid"));
        } else if (url.contains("ReadBook")) {
            // The book id comes from the bookId query parameter and is passed with an empty second
            // argument and this class's simple name.
            String novelId = Uri.parse(url).getQueryParameter("bookId");
            startActivity(BookDetailsActivity.buildBookIntent(getActivity(), novelId, "", BookSearchFragmentNew.class.getSimpleName()));
        }

    }

    private void loginByScan(String sessionID) {
        // onSuccess hands its result to handleResult, which runs super.onSuccess before showing
        // the success toast. This class's full name is set on the task before it runs.
        new ScanLoginTask(getActivity(), sessionID) {
            @Override
            protected void onSuccess(Boolean result) throws Exception {
                handleResult(result);
            }

            protected void handleResult(Boolean result) throws Exception {
                super.onSuccess(result);
                ToastUtil.show(getContext(), "扫码登录成功");
            }
        }.setFragment_cls_name(BookSearchFragmentNew.class.getName()).execute();
    }

    @Override
    public void onClick(View v) {
        // Picks the action by comparing the view reference with the two title-bar buttons.
        if(v==searchButton){
            openSearch();
        }else if(v==scanButton){
            openScan();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fg_book_search;
    }

    private void openSearch() {
        // Opens the search screen, then counts the visit with the Discover source and stores a
        // click record.
        startActivity(BookSearchActivity.createIntentSimple(getActivity()));
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Search_PV", "Discover");
        StatUtil.onEventWithMap(getActivity(), "Search_PV", map);

        //统计
        AdStatHelper.addToDB(buildEvent(StatAction.click.name(), "搜索_button", null));
    }

    private void openScan() {
        //统计
        AdStatHelper.addToDB(buildEvent(StatAction.click.name(), "扫一扫_button", null));

        User user = UserManager.getUser();

        // A missing or temporary user is stopped here unless the global config is in debug mode.
        if (!GlobalConfig.isDebugModel() && (user == null || user.isTempUser())) {
            ToastUtil.show(getActivity(), "临时用户不支持扫码登录,请先登录!");
            return;
        }
        boolean isMIUIUser = UserManager.isMiuiRom();
        boolean noUserTipForMIUI = UserManager.isMiuiCameraTipShown();
        // From Android M on, a missing camera permission is requested with request code 2. Below
        // M, a one-time settings prompt is shown when the ROM check is true and the tip flag is
        // still unset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasPermission(Manifest.permission.CAMERA)) {
                requestPermissionsWithRationale(2, "“扫一扫”需要获取“相机”权限,才能正常使用！", new String[]{Manifest.permission.CAMERA});
            }
        } else {
            if (!noUserTipForMIUI && isMIUIUser) {
                SupperActivity.showConfirmDialog(getActivity(), "MIUI用户提示", "扫描二维码需进入\"系统设置>应用>示例阅读\"中打开\"相机\"设置", "去设置", new ConfirmDismissListener.ConfirmListener() {
                    @Override
                    public void onDismiss(Context context, Bundle data) {
                        // Opens this package's app details page through an explicit settings
                        // component. The tip flag is set only after the user confirms.
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
                        intent.setComponent(comp);
                        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                        startActivity(intent);
                        UserManager.setMiuiCameraTipShown();
                    }
                }, null);
            }
        }

        // Reached on every path that passes the user check, including right after a permission
        // request.
        StatUtil.onEvent(getActivity(), "Discover_Scan");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // Only a denial of request 2 is handled here. If a rationale can still be shown, a
                // toast is enough; otherwise a dialog points the user to the app's permission
                // settings. Every result still goes to super.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (shouldShowRequestPermissionRationale(permissions[0])) {
                        ToastUtil.show(getActivity(), "获取权限失败，将不能使用“扫一扫”功能！");
                    } else {
                        String appName = getResources().getString(R.string.app_name);
                        String alertMessage = "未获取到权限。请在设置->应用->" + appName + "->权限->相机，手动开启！";
                        SupperActivity.showConfirmDialog(getActivity(), "提示", alertMessage, "确定", null, null);
                    }
                }
            }
            break;

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onItemClick(FamiliarRecyclerView parent, View view, int position) {
        // Returns early when the position falls outside the adapter, then reads the item's data as
        // a BannerCard. A card's land is already a LandInfo, so it is not converted the way
        // entrance lands are.
        if (adapter == null || adapter.getItemCount() == 0) return;
        if (position < 0 || position >= adapter.getItemCount()) return;

        BannerCard card = (BannerCard) adapter.getItem(position).getData();
        if (card == null) return;
        if (card.getLand() == null) return;

        LandInfo land=card.getLand();
        land.setTempIntentData(buildPageParams());
        LandTypeRouter.dispatchLand(getActivity(), land);

        //统计
        AdStatHelper.addToDB(buildEvent(StatAction.click.name(), "入口_button", buildCardParams(card)));
        StatUtil.onEventWithValue("Discover_Entrance_Click", card.getTitle());
    }

    @Override
    public void onContentItemClick(String title, EntranceIcon entrance) {
        // Uses the listener form of dispatch, so routing can show a progress dialog, show its
        // error message as a toast, and close the dialog. The click record holds the entrance
        // params, with "title" overwritten by the card title and the content title added.
        if (entrance == null) return;
        if (entrance.getLand() == null) return;
        LandInfo land=entrance.getLand().toMsgLandModel();
        land.setTempIntentData(buildPageParams());
        LandTypeRouter.dispatchLandWithListener(getActivity(), land, new LandTypeRouter.LoadingListener() {
            @Override
            public void showLoading() {
                showProgressDialog("");
            }

            @Override
            public void showError(String msg) {
                ToastUtil.show(getActivity(),msg);
            }

            @Override
            public void hideLoading() {
                closeProgressDialog();
            }
        });

        //统计
        Map<String, Object> params = buildEntranceParams(entrance);
        params.put("title", title);
        params.put("contentTitle", entrance.getDesc());
        AdStatHelper.addToDB(buildEvent(StatAction.click.name(), "内容_item", params));
        StatUtil.onEventWithValue("Discover_Content_Click", entrance.getDesc());
    }

    private Map<String,String> buildPageParams(){
        // Collects the extras handed to a landing target: the source page key, the page params as
        // JSON when getPageParams is non-null, and the page history with this class's name
        // appended.
        Map<String, String> extraMap = new HashMap<>();

        extraMap.put("_s_from_m_address_e_", PageKey.fa_xian.name());

        if(getPageParams()!=null){
            extraMap.put("KEY_FROM_URL_PARAMS", getPageParamsJson());
        }
        extraMap.put("KEY_FROM_PAGE_HISTORY",
                SupperActivity.getPageHistory_append_to_str(
                        getActivity().getIntent(), getClass().getName())
        );
        return extraMap;
    }

    /**
     * 底部card内容曝光
     */
    @Override
    public void onCardImagesVisible(int startPos, int endPos, BannerCard card) {
        // card.getLastPosition holds the furthest image index already handled for that card, so a
        // range that ends at or before it returns at once. For example, with last 3 and visible
        // 2..5, indexes 2 and 3 already have keys, 4 and 5 are logged, and last becomes 5. Keys
        // use only the image description, so equal descriptions in two cards are logged once.
        if (card == null) return;
        try {
            if (endPos <= card.getLastPosition()) return;
            //保存曝光
            List<EntranceIcon> icons = card.getImgs();
            for (int i = startPos; i <= endPos; i++) {
                EntranceIcon icon = icons.get(i);
                String key = "card_img_item_" + icon.getDesc();
                if (!exposedKeys.containsKey(key)) {
                    Map<String, Object> params = buildEntranceParams(icon);
                    params.put("title", card.getTitle());
                    params.put("contentTitle", icon.getDesc());
                    AdStatHelper.addToDB(buildEvent(StatAction.view.name(), "内容_item", params));
                    exposedKeys.put(key, "");

                    StatUtil.onEventWithValue("Discover_Content_PV", icon.getDesc());
                }
            }
            card.setLastPosition(Math.max(endPos, card.getLastPosition()));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Map<String, Object> getPageParams() {
        // buildEvent passes this value to addParamForPage for every record it builds.
        return null;
    }

    @Override
    public void onTabChangedTo(int index) {
        // Acts only when the given index is this fragment's own tab index in MainActivity. The
        // page view is stored at most once per fragment instance through its key in exposedKeys.
        if(index!=getTabIndex()) return;
        if(!(getActivity() instanceof MainActivity)) return;
        int idx=((MainActivity)getActivity()).indexOfFragment(BookSearchFragmentNew.class);
        if(idx!=index) return;

        if(!exposedKeys.containsKey("search_page_view_key")){
            reportPageView();
            exposedKeys.put("search_page_view_key","");
        }
    }

    @Override
    public int getTabIndex() {
        // Outside MainActivity the index falls back to 3.
        if(getActivity() instanceof MainActivity){
            return ((MainActivity)getActivity()).indexOfFragment(BookSearchFragmentNew.class);
        }
        return 3;
    }

    /**
     * 入口统计参数组装
     */
    private Map<String, Object> buildEntranceParams(EntranceIcon entrance) {
        // Returns a new mutable map, which is why callers can add "contentTitle" or replace
        // "title" before the map is serialized.
        Map<String, Object> params = new HashMap<>();

        params.put("title", entrance.getTitle());
        params.put("land", entrance.getLand());
        return params;
    }

    /**
     * 获取card统计参数组装
     */
    private Map<String, Object> buildCardParams(BannerCard card) {
        Map<String, Object> params = new HashMap<>();
        params.put("title", card.getTitle());
        params.put("land", card.getLand());
        return params;
    }

    /**
     * 上报页面显示数据
     */
    private void reportPageView(){
        // A view record for the page itself with no parent page, carrying the page history map.
        StatRecord record = StatRecord.getNewInstance();
        record.setAction(StatAction.view.name());
        record.setPage(PageKey.fa_xian.name());
        record.setTarget(PageKey.page_self.name());
        record.setParentPage(null);
        record = record.addPageHistoryMap(getPageHistory());
        AdStatHelper.addToDB(record);
    }

    /**
     * 一般UI元素点击、曝光事件组装
     */
    private StatRecord buildEvent(String action,String target,Object actionParam){
        // Every record built here uses this page; actionParam is written as a JSON string with
        // Gson only when it is non-null.
        StatRecord record = StatRecord.getNewInstance();
        record.setAction(action);
        record.setPage(PageKey.fa_xian.name());
        record.setTarget(target);
        record.addParamForPage(getPageParams());
        if(actionParam!=null){
            record.setActionParams(GsonUtil.getGson().toJson(actionParam));
        }
        return record;
    }

    /**
     * Logs entrances and cards as viewed while the list scrolls. lastExposedPosition skips scrolls
     * that do not reach past the furthest position already handled.
     */
    private RecyclerView.OnScrollListener scrollListener=new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            try {
                if(searchConfig==null) return;
                if(adapter==null || adapter.getItemCount()<=0) return;
                // Example with one header view: visible positions 0..2 log every icon, then cards
                // 0 and 1. A later scroll with last position 3 runs over 1..3, and only card 2 is
                // new.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                //当前可见的首末位置
                int firstPos = layoutManager.findFirstVisibleItemPosition();
                int lastPos = layoutManager.findLastVisibleItemPosition();
                if (lastPos <= lastExposedPosition) return;

                List<EntranceIcon> entrances = searchConfig.getIcons();
                List<BannerCard> cards = searchConfig.getCards();
                //保存曝光
                for (int i = firstPos; i <= lastPos; i++) {
                    // Position 0 is the header, so all icons are logged together as soon as it
                    // shows. If there are no icons, position 0 falls to the card branch, where the
                    // negative index is skipped.
                    if (i == 0 && entrances != null) {
                        for (EntranceIcon n : entrances) {
                            String key = "top_" + n.getTitle();
                            if (!exposedKeys.containsKey(key)) {

                                StatUtil.onEventWithValue("Discover_Entrance_PV", n.getTitle());
                                //统计
                                AdStatHelper.addToDB(buildEvent(StatAction.view.name(), "入口_button", buildEntranceParams(n)));
                                exposedKeys.put(key, "");
                            }
                        }
                    } else {//底部banner
                        if (cards == null) break;
                        // Card rows are offset by the header count to get the card index; any
                        // index error is caught below and only printed.
                        int index = (i - BookSearchFragmentNew.this.recyclerView.getHeaderViewsCount());
                        if (index < 0) continue;
                        String key = "card_" + cards.get(index).getTitle();
                        if (!exposedKeys.containsKey(key)) {

                            StatUtil.onEventWithValue("Discover_Entrance_PV", cards.get(index).getTitle());
                            //统计
                            AdStatHelper.addToDB(buildEvent(StatAction.view.name(), "入口_button", buildCardParams(cards.get(index))));

                            exposedKeys.put(key, "");
                        }
                    }
                }
                // Kept as the maximum so scrolling back up never lowers the position that gates
                // logging.
                lastExposedPosition = Math.max(lastPos, lastExposedPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
