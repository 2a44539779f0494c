/*
 * Shows the welfare center: a header with a sign-in button and a money label, followed by a list
 * of tasks fetched by LoadWelfareDataTask. signState records whether the user has signed in today.
 * It drives the header button image and decides whether UserSignTask is started. Tapping a task
 * routes by its welfare code. Some routes set needReload so that onResume fetches the list again.
 * A scroll listener stores one view statistic per task, keyed in reportedItems, and all statistics
 * are built by buildUploadEvent for the fu_li_zhong_xin page.
 */
package com.pelverix.activity;

import analytics.AdStatHelper;

import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.AppConfigLoader;
import app.response.UrlConfig;

import com.core.sdk.core.ActionBarConfig;

import com.pelverix.R;
import com.pelverix.adapter.WelfareCenterAdapter;
import com.pelverix.recycler.WrapRecyclerView;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.DividerItem;
import com.pelverix.model.GoldInfo;
import com.pelverix.model.HeaderItem;
import com.pelverix.model.TitleItem;
import com.pelverix.model.WelfareInfo;
import com.pelverix.model.WelfareTask;
import com.pelverix.task.LoadWelfareDataTask;
import com.pelverix.task.UserSignTask;
import com.pelverix.widget.FillInvitationCodeDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import dialog.DialogFactory;

import kit.GsonUtil;
import kit.StringUtil;
import kit.ToastUtil;
import kit.UrlParams;

import roboguice.inject.InjectView;

import exception.ApplyException;

/**
 * 福利中心
 */
public class WelfareCenterActivity extends SupperActivity implements View.OnClickListener, WrapRecyclerView.ItemClickListener {

    /**
     * Parent view that receives the retry view when loading fails.
     */
    @InjectView(R.id.act_welfare_center_root_layout)
    LinearLayout rootLayout;

    // 列表视图
    @InjectView(R.id.act_welfare_center_list)
    WrapRecyclerView recyclerView;

    // 普通列表适配器
    private WelfareCenterAdapter adapter;

    /**
     * Set before leaving for screens that may change the task list, and cleared when a load
     * finishes.
     */
    private boolean needReload;
    private ImageView signButton;
    private TextView moneyTextView;
    /**
     * Last visible position already scanned for exposure. A scroll that reveals nothing beyond it
     * returns early.
     */
    private int lastExposedPosition = -1;

    // 当前签到的状态，-1=未初始化，0=已签到，1=可签到
    private int signState = -1;

    /**
     * Reports task items as they scroll into view, at most once each.
     */
    private RecyclerView.OnScrollListener scrollListener=new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (adapter == null || adapter.getItemCount() < 1)
                return;

            LinearLayoutManager layoutManager = (LinearLayoutManager) WelfareCenterActivity.this.recyclerView.getLayoutManager();
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            // Subtracted from the first visible position to get an adapter index. For example, 2
            // header views give 1, and first visible position 3 maps to index 2.
            int headerCount =WelfareCenterActivity.this.recyclerView.getHeaderViewCount() - 1;

            // Skips the scan while the first visible row is above that offset, or when no new rows
            // have appeared past lastExposedPosition.
            if (firstVisibleItem < headerCount || lastVisibleItem <= lastExposedPosition)
                return;

            // 上报新露出的任务项，每项只报一次
            try {
                for (int i = firstVisibleItem - headerCount; i < lastVisibleItem; i++) {
                    Object object = adapter.getItem(i).getData();
                    if (!(object instanceof WelfareTask))
                        continue;

                    WelfareTask task = (WelfareTask) object;
                    // Tasks with the same welfare code and title share a key, so they are reported
                    // once between them.
                    String cacheKey = task.getWelfare() + "_" + task.getTitle();
                    if(reportedItems.containsKey(cacheKey)) continue;
                    reportedItems.put(cacheKey,"");
                    AdStatHelper.addToDB(buildUploadEvent(StatAction.view, "任务选项_item", task.createUploadParams()));
                }

                // Advances only after the loop finishes. If an exception is thrown, the same range
                // is scanned again on the next scroll.
                lastExposedPosition = lastVisibleItem;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    // 上报的元素记录
    private Map<String,String> reportedItems=new HashMap<>();

    @Override
    protected ActionBarConfig onActionBarCreate() {
        return new ActionBarConfig("福利中心");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stores the page-view statistic once per creation.
        AdStatHelper.addToDB(buildUploadEvent(StatAction.view,PageKey.page_self.name(),null).addPageHistoryMap(getPageHistoryMap()));

        // Assigns signButton and moneyTextView, which updateSignButton and onClick rely on.
        initHeader();

        adapter = new WelfareCenterAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(this);
        recyclerView.addOnScrollListener(scrollListener);

        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // needReload is set by goBindMobile, showInvitationDialog and openMain. The list is
        // refreshed on the first resume after returning.
        if (needReload)
            loadData();
    }

    @Override
    protected void onRetryButtonClick() {
        super.onRetryButtonClick();
        loadData();
    }

    /**
     * 初始化header布局
     */
    private void initHeader() {
        // Inflated against the list for layout parameters, but not attached. It is added as a
        // header below.
        View headView = LayoutInflater.from(this).inflate(R.layout.header_welfare_center_layout, recyclerView, false);
        signButton = headView.findViewById(R.id.header_welfare_center_sign_iv);
        signButton.setOnClickListener(this);
        moneyTextView = headView.findViewById(R.id.header_welfare_center_money_tv);
        moneyTextView.setOnClickListener(this);
        recyclerView.addHeaderView(headView);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        new LoadWelfareDataTask(this) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("加载中...");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
                // Cleared after both success and failure, so one failed reload does not repeat on
                // every resume.
                needReload = false;
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // On failure, a retry view goes into rootLayout. Its button leads back to loadData
                // through onRetryButtonClick.
                addRetryView(rootLayout, e);
            }

            @Override
            protected void onSuccess(Object o) throws Exception {
                renderWelfare((WelfareInfo) o);
            }

            protected void renderWelfare(WelfareInfo welfareInfo) throws Exception {
                super.onSuccess(welfareInfo);
                // A null result keeps the current list and sign state.
                if (welfareInfo == null) return;

                removeRetryView();

                // The list is cleared before the tasks are checked, so an empty task list leaves
                // only the header visible.
                adapter.clearItems();
                adapter.notifyDataSetChanged();

                // 设置签到按钮
                signState = welfareInfo.isSign() ? 0 : 1;
                // Also makes the sign button visible if it was hidden.
                updateSignButton();

                // 构建列表数据
                List<WelfareTask> welfareTasks = welfareInfo.getWelfares();
                if (welfareTasks == null || welfareTasks.size() == 0) return;

                // The title row comes first, then the tasks with a divider between neighbours. For
                // example, 3 tasks give title, task, divider, task, divider, task, which is 6
                // items.
                adapter.addItem(new TitleItem("做任务 领福利", ""), null);

                for (int i = 0; i < welfareTasks.size(); i++) {
                    WelfareTask task = welfareTasks.get(i);
                    adapter.addItem(task, null);
                    if (i < welfareTasks.size() - 1)
                        adapter.addItem(new DividerItem(), null);
                }

                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public void onClick(View view) {
        if (view == signButton) {
            signIn();
        } else if (view == moneyTextView) {
            UrlConfig info = AppConfigLoader.getUrlInfo();
            String url = null;
            // Uses the configured help URL when it is non-empty, and a fixed URL otherwise.
            if (info != null && StringUtil.isNotEmpty(info.getAsk())) {
                url = info.getAsk();
            } else {
                url = "https://activity.app.example/free-read/ask.html?hostsdk=fullscreen";
            }
            startActivity(WebViewActivity.createIntent(this, "常见问题", url, false));
        }
    }

    /**
     * 处理签到操作
     */
    private void signIn() {
        // The click statistic is stored before the state check, so taps made after signing in are
        // counted too.
        AdStatHelper.addToDB(buildUploadEvent(StatAction.click,"立即签到_button",null));
        // Only state 0 is stopped here. State -1, before the first load, still sends a sign
        // request.
        if (signState == 0) {
            ToastUtil.show(this, "今日已签到");
            return;
        }

        new UserSignTask(this) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("加载中...");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // An ApplyException sets the state to signed and updates the button. Other
                // failures leave the state unchanged.
                if (e instanceof ApplyException) {
                    signState = 0;
                    updateSignButton();
                }
            }

            @Override
            protected void onSuccess(Object o) throws Exception {
                handleSignGold((GoldInfo) o);
            }

            protected void handleSignGold(GoldInfo gold) throws Exception {
                super.onSuccess(gold);

                // A null reward leaves the button state as it was.
                if (gold == null) return;

                // The reward dialog opens before the state changes to signed.
                showSignSuccess(gold.getGold());
                signState = 0;
                updateSignButton();
            }
        }.execute();
    }

    /**
     * 更新签到按钮
     */
    private void updateSignButton() {
        // The button stays hidden until the first state update.
        if (signButton.getVisibility() != View.VISIBLE) {
            signButton.setVisibility(View.VISIBLE);
        }

        // Only state 1 shows the sign-in image. States 0 and -1 both show the other image.
        int drawable = signState == 1 ? R.drawable.icon_welfare_center_sign_btn : R.drawable.icon_welfare_center_sign_btn_no;
        signButton.setImageResource(drawable);
    }

    @Override
    public void onItemClick(View ItemView, int position) {
        if (adapter == null || adapter.getItemCount() == 0) return;

        Object item = adapter.getItem(position).getData();

        // 过滤标题
        if (item instanceof HeaderItem) return;
        // 过滤下划线
        if (item instanceof DividerItem) return;
        // 过滤分组标题
        if (item instanceof TitleItem) return;

        // Any item that is not filtered out above is assumed to be a WelfareTask.
        WelfareTask welfareTask = (WelfareTask) item;
        AdStatHelper.addToDB(buildUploadEvent(StatAction.click, "任务选项_item",welfareTask.createUploadParams()));

        // The welfare code selects the action. Unknown codes are only recorded as a click.
        switch (welfareTask.getWelfare()) {
            case 0:
                goBindMobile();
                break;
            case 1:
                showInvitationDialog();
                break;
            case 2:
                openFriendInvite();
                break;
            case 3:
                openWallet();
                break;
            case 4:
                openMain();
                break;
            default:
                break;
        }
    }

    /**
     * 去绑定手机号
     */
    private void goBindMobile() {
        // The task list is fetched again when this screen resumes after binding.
        needReload = true;
        startActivity(BindMobileActivity.newIntent(this));
    }

    /**
     * 显示邀请验证码弹出框
     */
    private void showInvitationDialog() {
        // The list reloads both on resume and as soon as the dialog reports a successful receive.
        needReload = true;
        FillInvitationCodeDialog
                .create(getSupportFragmentManager())
                .setSuccessListener(new FillInvitationCodeDialog.ReceiveSuccessListener() {
                    @Override
                    public void onReceiveSuccess() {
                        loadData();
                    }
                })
                .showDialog();
    }

    /**
     * 打开邀请好友页
     */
    private void openFriendInvite() {
        UrlConfig info = AppConfigLoader.getUrlInfo();
        // Uses the configured invite URL when it is non-empty, and a fixed URL otherwise.
        String url = info != null && StringUtil.isNotEmpty(info.getFriend()) ? info.getFriend() : "https://activity.app.example/free-read/friend.html?hostsdk=unshareable";
        startActivity(WebViewActivity.createIntent(this, "邀请好友", url, false));
    }

    /**
     * 打开钱包
     */
    private void openWallet() {
        UrlConfig info = AppConfigLoader.getUrlInfo();
        String url = info != null && StringUtil.isNotEmpty(info.getChange()) ? info.getChange() : "https://activity.app.example/free-read/wallet.html?type=1&hostsdk=fullscreen";
        Map<String, String> params = new HashMap<>();
        params.put("share", "true");
        // Adds share=true to the wallet URL, whether it came from the config or the fixed
        // fallback.
        url = UrlParams.appendParams(url, params);
        startActivity(WebViewActivity.createIntent(this, "我的钱包", url, false));
    }

    /**
     * 打开看书页面
     */
    private void openMain() {
        needReload = true;
        // Opens MainActivity on tab 1, and the task list reloads on return.
        startActivity(MainActivity.getTabIntent(this, 1));
    }

    /**
     * 显示签到成功
     */
    private void showSignSuccess(int gold) {
        AlertDialog alertDialog = DialogFactory.create(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_sign_success_layout, null);
        alertDialog.setView(getLayoutInflater().inflate(R.layout.dialog_sign_success_layout, null));
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        // The content view is replaced after show, and the gold text and close button are looked
        // up in this view.
        alertDialog.getWindow().setContentView(view);

        TextView goldTextView = view.findViewById(R.id.dialog_sign_success_gold_tv);
        // The gold count gets a leading plus sign. For example, 20 is shown as +20.
        goldTextView.setText(String.format(Locale.getDefault(), "+%d", gold));

        view.findViewById(R.id.dialog_sign_success_close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.act_welfare_center_layout;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is released when the activity is destroyed.
        if (adapter != null)
            adapter.destroy();
    }


    /**
     * Builds a statistic for this page, with the given action and target and the parent page.
     * Non-null params are serialized to JSON with Gson. If serialization fails, the error is
     * printed and the record is returned without params.
     */
    private StatRecord buildUploadEvent(StatAction action,String target,Object actionParams){
        StatRecord statRecord=StatRecord.getNewInstance();
        statRecord.setAction(action.name());
        statRecord.setPage(PageKey.fu_li_zhong_xin.name());
        statRecord.setTarget(target);
        if(actionParams!=null){
            try {
                statRecord.setActionParams(GsonUtil.getGson().toJson(actionParams));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        statRecord.setParentPage(getParentPage());
        return statRecord;
    }

}
