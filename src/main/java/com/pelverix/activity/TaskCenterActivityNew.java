/*
 * Shows a task list whose header row holds back, exchange and read-time buttons, followed by
 * section headers and task rows that onCreate builds from default gold amounts. A background task
 * then fetches the real amounts and rewrites the matching row descriptions in place. Its finally
 * step loads the coupon status, which is loaded again when the follow page with request code 5111
 * returns. Row clicks are routed by data type: the follow row opens a web page; the share, bind
 * and invite rows go through login checks and server tasks; install-app rows request a placement
 * status and then download the app into a cache file keyed by the MD5 of its link.
 */
package com.pelverix.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import app.device.DeviceInfo;
import com.core.sdk.core.Event;
import com.core.sdk.core.EventTarget;
import com.core.sdk.core.UITask;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.ListItem;
import com.pelverix.R;
import com.pelverix.adapter.TaskCenterListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.AppTask;
import com.pelverix.model.CommentHeader;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.IconTextItem;
import com.pelverix.model.ShareRecord;
import com.pelverix.model.User;
import com.pelverix.task.CheckAccountIsFormalUserTask;
import com.pelverix.task.CheckLoginTask;
import com.pelverix.task.GetWechatCouponStatusTask;
import com.pelverix.task.LoadInstallAppInfoTask;
import com.pelverix.task.ShareTaskCountTask;
import com.pelverix.task.TaskCenterGoldNumTask;
import com.pelverix.task.UserTokenTask;
import com.pelverix.util.FileUtil;
import com.pelverix.util.StatUtil;
import com.pelverix.util.UserManager;
import com.pelverix.util.old.CharClassifier;

import java.io.File;
import java.util.List;
import java.util.Map;

import dialog.DialogFactory;
import kit.StringUtil;
import kit.ToastUtil;

import roboguice.inject.InjectView;

public class TaskCenterActivityNew extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @InjectView(R.id.act_tc_new_list)
    ListView taskList;
    private TaskCenterListAdapter adapter;
    private ImageView backButton;
    private ImageView exchangeButton;
    private ImageView readTimeButton;

    /**
     * Seeded with defaults so that loadItems can build descriptions before any server reply
     * arrives. handleGoldNums replaces the whole map with the fetched one.
     */
    private Map<String, Integer> goldNums = TaskCenterGoldNumTask.defaultGoldNums();

    @Override
    protected int getContentView() {
        return R.layout.act_task_center_new;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (StatUtil.isStatusBarSupported()) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.col_529bff));
        }

        // Must run before initHeader, which inflates the header through the inherited inflater
        // field.
        loadInflater();

        // The header is added before setAdapter, so it occupies list position 0 and onItemClick
        // subtracts getHeaderViewsCount to reach adapter indexes.
        initHeader();

        adapter = new TaskCenterListAdapter(this);
        taskList.setAdapter(adapter);
        taskList.setOnItemClickListener(this);

        // Rows are added before the gold fetch starts, so the fetched amounts can patch existing
        // rows rather than build new ones.
        loadItems();
        loadGoldNums();
    }


    private void initHeader() {
        View headView = inflater.inflate(R.layout.head_task_center_list,null);
        backButton = headView.findViewById(R.id.head_act_task_back_iv);
        backButton.setOnClickListener(this);
        exchangeButton = headView.findViewById(R.id.head_act_task_exchange);
        exchangeButton.setOnClickListener(this);
        readTimeButton = headView.findViewById(R.id.head_act_task_read_time);
        readTimeButton.setOnClickListener(this);

        taskList.addHeaderView(headView);
    }

    private void loadGoldNums() {
        new TaskCenterGoldNumTask(this) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleGoldNums((Map<String, Integer>) o);
            }

            // Only share, recharge, bind and follow_wexin rows get new text; invitation rows and
            // install-app rows are left as they are. Each description is rebuilt from the fetched
            // map's key for that type.
            protected void handleGoldNums(Map<String, Integer> goldNums) throws Exception {
                super.onSuccess(goldNums);
                TaskCenterActivityNew.this.goldNums = goldNums;
                for (ListItem item : TaskCenterActivityNew.this.adapter.getItems()) {
                    if (!(item.getData() instanceof IconTextItem)) {
                        continue;
                    }
                    IconTextItem data = (IconTextItem) item.getData();
                    String desc = data.getItemDesscription();
                    IconTextItem.TaskType taskType = data.getItemType();
                    if (taskType == IconTextItem.TaskType.share) {
                        desc = "分享+" + goldNums.get("share_new") + "代金券/次";
                    } else if (taskType == IconTextItem.TaskType.recharge) {
                        desc = "+" + goldNums.get("recharge") + "代金券";
                    } else if (taskType == IconTextItem.TaskType.bind) {
                        desc = "绑定手机+" + goldNums.get("bind_cel") + "代金券";
                    } else if(taskType == IconTextItem.TaskType.follow_wexin){
                        desc = "关注即送+" + goldNums.get("follow_wexin") + "代金券";
                    }
                    data.setItemDesscription(desc);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Chained in the finally step, so the coupon status is loaded whether the gold
                // fetch succeeds or fails.
                super.onFinally();
                loadWechatCouponStatus();
            }
        }.execute();
    }

    /**
     * Rows go in this order: daily header and share; newcomer header, follow and bind; bounty
     * header and invite. The install-app section is appended later by an async task, and only when
     * the config flag equals 1, so it always follows the invite row.
     */
    private void loadItems() {
        adapter.addItem(new CommentHeader("每日任务"), null);
        adapter.addItem(new IconTextItem(R.drawable.icon_tc_share, "每日分享", "分享+" + goldNums.get("share_new") + "代金券/次", IconTextItem.TaskType.share, false), null);

        adapter.addItem(new CommentHeader("新手任务"), null);
        adapter.addItem(new IconTextItem(R.drawable.icon_tc_wexin, "关注微信公众号", "关注即送+" + goldNums.get("follow_wexin") + "代金券", IconTextItem.TaskType.follow_wexin, true), null);
        adapter.addItem(new IconTextItem(R.drawable.icon_tc_save, "绑定手机", "绑定手机+" + goldNums.get("bind_cel") + "代金券", IconTextItem.TaskType.bind, false), null);

        adapter.addItem(new CommentHeader("赏金任务"), null);
        adapter.addItem(new IconTextItem(R.drawable.icon_tc_invite, "邀请好友", "邀请成功，即送代金券", IconTextItem.TaskType.invitation, false), null);
        if(UserManager.getConfig().getShowInstallTask()==1){
            loadInstallApps(TaskCenterActivityNew.this);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void executeEvent(Event event) {
        super.executeEvent(event);

        // The list refresh is posted through postRunOnUi, so the bind row is redrawn on the UI
        // thread after a new phone number is bound.
        if (event.getWhat() == DeviceInfo.EVENT_PHONE_BOUND_NEW_TEL) {
            String newBindTel = (String) event.getExtra().get("bindTel");
            postRunOnUi(new UITask(TaskCenterActivityNew.this, newBindTel) {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == exchangeButton) {
            startActivity(ReadTimeExChangeActivity.newIntent(this));
            StatUtil.onEvent("Task_Center_Click", "时长兑换代金券");
        } else if (v == readTimeButton) {
            // Outside debug mode this button does nothing.
            if (GlobalConfig.isDebugModel()) {
                showReadTimeDialog();
            }
        }
    }

    private void showReadTimeDialog() {
        AlertDialog alertDialog = DialogFactory.create(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_read_time_exchange, null);
        View exchangeView = getLayoutInflater().inflate(R.layout.dialog_read_time_exchange, null);
        alertDialog.setView(exchangeView);
        alertDialog.show();
        alertDialog.getWindow().setContentView(dialogView);
        ImageView imageView = dialogView.findViewById(R.id.dialog_read_time_ex_lai);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                startActivity(ReadTimeExChangeActivity.newIntent(TaskCenterActivityNew.this));
            }
        });

        ImageView closeView = dialogView.findViewById(R.id.dialog_read_time_ex_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Positions include the header. For example, with one header view, position 1 maps to adapter
     * item 0, the daily section header, which is ignored. Null data and section headers return at
     * once. AppTask rows go to the placement request. The follow_wexin row opens a web page. Other
     * IconTextItem rows go to handleTaskClick.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter == null) {
            return;
        }
        if (position < taskList.getHeaderViewsCount()) {
            return;
        }
        ListItem item = adapter.getItem(position - taskList.getHeaderViewsCount());
        AdapterItem adapterItem = (AdapterItem) item.getData();
        if (adapterItem == null) {
            return;
        }
        if (adapterItem instanceof CommentHeader) {
            return;
        }
        if (adapterItem instanceof AppTask) {
            handleAppClick(this, (AppTask) adapterItem);
        }
        if (adapterItem instanceof IconTextItem) {
            IconTextItem iconTextItem = (IconTextItem) adapterItem;
            if (iconTextItem.getItemType() == IconTextItem.TaskType.follow_wexin) {
                StatUtil.onEvent("Task_Center_Click", "关注微信");
                // Request code 5111 matches onActivityResult, which reloads the coupon status when
                // this page closes.
                startActivityForResult(BarHasSharedWebActivity.createIntent(this, "关注流程",
                        "https://c.app.example/WebResource/page/spa/concernWechatNew.html?hostsdk=unshareable", false), 5111);
                return;
            }
            handleTaskClick(iconTextItem);
        }
    }

    private void handleTaskClick(IconTextItem iconTextItem) {
        User user = UserManager.getCurrentUser();
        // With no signed-in user, every task type leads to the login screen instead.
        if (user == null || iconTextItem == null) {
            ToastUtil.show(this, "请先登录!");
            startActivity(LoginActivityNew.createDefaultIntent(this));
            return;
        }
        IconTextItem.TaskType itemType = iconTextItem.getItemType();
        if (itemType == IconTextItem.TaskType.share) {
            int todayShareCount = getTodayShareCount();
            // Remaining shares equal the configured maximum minus today's count. For example, a
            // maximum of 5 with 2 shares today shows 3.
            SupperActivity.showConfirmDialog(this, "分享提示", "在应用中分享到任意平台即可领取代金券,剩余" + (UserManager.getConfig().getMaxShareCount()
                    - todayShareCount) + "次", "确定", null, null);
        } else if (itemType == IconTextItem.TaskType.bind) {
            StatUtil.onEvent("Task_Center_Click", "绑定手机");
            // A user with no phone number starts the bind flow. A bound user claims the coupon
            // unless the local flag already marks it as received.
            if (StringUtil.isEmpty(user.getTel())) {
                checkBindMobile(user);
            } else {
                if (isCouponReceived(user)) {
                    ToastUtil.show(this, "领取过了");
                } else {
                    receiveCoupon();
                }
            }
        } else if (itemType == IconTextItem.TaskType.invitation) {
            StatUtil.onEvent("Task_Center_Click", "邀请好友");
            openInvitation(this);
        }
    }

    /**
     * The task's String result is used as the invite link and becomes the QR content shown by
     * TaskCenterInvitationShareActivity.
     */
    private void openInvitation(final Context context) {
        new CheckAccountIsFormalUserTask(context) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleInviteUrl((String) o);
            }

            protected void handleInviteUrl(String url) throws Exception {
                super.onSuccess(url);
                startActivity(TaskCenterInvitationShareActivity.createIntent(getContext(), url));
            }


        }.execute();
    }


    /**
     * Reads the local per-user flag that receiveCoupon writes after each claim attempt.
     */
    private boolean isCouponReceived(User user) {
        return UserManager.hasReceivedCoupon(user.getUserID());
    }

    private void receiveCoupon() {
        new ShareTaskCountTask(this, ShareTaskCountTask.TaskMode.bind) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleCouponResult((Map<String, Integer>) o);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                ToastUtil.show(getContext(), "领取代金券失败");
                UserManager.setCouponReceived(getUserId(), false);
            }


            @Override
            protected void onPreExecute() throws Exception {
                showProgressDialog("正在处理...");
            }


            // There are three outcomes. A null or empty map, or one without the coupon key, counts
            // as failure and clears the flag. A value of 0 means the account claimed earlier, and
            // the flag is set. Any other value N shows a success toast with N, sets the flag and
            // opens the main tab. For example, a coupon value of 20 gives the toast ending in +20.
            protected void handleCouponResult(Map<String, Integer> result) throws Exception {
                super.onSuccess(result);
                if (result == null || result.size() == 0 || !result.containsKey("coupon")) {
                    ToastUtil.show(getContext(), "领取代金券失败");
                    UserManager.setCouponReceived(getUserId(), false);
                    return;
                }
                int cp = result.get("coupon");
                if (result.get("coupon") == 0) {
                    ToastUtil.show(getContext(), "该账户以前已领取过了");
                    UserManager.setCouponReceived(getUserId(), true);
                    return;
                }
                ToastUtil.show(getContext(), "领取成功,代金券+" + cp);
                UserManager.setCouponReceived(getUserId(), true);
                MainActivity.openTab(TaskCenterActivityNew.this, TaskCenterActivityNew.this.getLocation(), EventTarget.any, null);

            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Closes the dialog opened in onPreExecute on every path and refreshes the list so
                // the bind row reflects the new flag.
                closeProgressDialog();
                if(adapter!=null){
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    private void checkBindMobile(final User user) {
        new CheckLoginTask(this, false) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleLoginSuccess((String) o);
            }

            protected void handleLoginSuccess(String userID) throws Exception {
                super.onSuccess(userID);
                // The phone number is checked again after the login check so the bind screen opens
                // only for a user who still has none.
                if (user != null && StringUtil.isEmpty(user.getTel())) {
                    startActivity(BindMobileActivity.createIntent(TaskCenterActivityNew.this));
                }
            }
        }.execute();
    }

    /**
     * Returns 0 when there is no user, the user ID is empty, or no share record is stored.
     */
    private int getTodayShareCount() {
        User user = UserManager.getCurrentUser();
        if (user == null || StringUtil.isEmpty(user.getUserID())) {
            return 0;
        }
        ShareRecord record = UserManager.getShareRecord(user.getUserID());
        if (record == null) {
            return 0;
        }
        return record.getShareCountForToday();
    }

    private void loadInstallApps(Context context) {
        new LoadInstallAppInfoTask(context) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleInstallApps((List<AppTask>) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
            }

            // A null or empty list adds nothing, not even the section header. The list refresh
            // happens in onFinally.
            protected void handleInstallApps(List<AppTask> installApps) throws Exception {
                super.onSuccess(installApps);
                if (adapter == null) return;
                if (installApps == null || installApps.size() == 0) return;
                adapter.addItem(new CommentHeader("活动任务"), null);
                for (AppTask task : installApps) {
                    adapter.addItem(task, null);
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    private void handleAppClick(Context context, AppTask appTask) {
        requestAppPlacement(context, appTask);
    }

    private void requestAppPlacement(Context context, AppTask appTask) {
        new UserTokenTask(context, appTask) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleRequestResult((String) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在处理...");
            }


            // "-2" shows the copies-used-up toast. Any other value except "1" is shown as an error
            // status. Only "1" goes on to download the AppTask given to the task's constructor,
            // read back through getBook.
            protected void handleRequestResult(String status) throws Exception {
                super.onSuccess(status);
                if (status.equals("-2")) {
                    ToastUtil.show(getContext(), "投放份数已用完!");
                    return;
                }
                if (!status.equals("1")) {
                    ToastUtil.show(getContext(), "error,status:" + status);
                    return;
                }
                downloadApp(getContext(), getBook());
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        }.execute();
    }

    private void downloadApp(Context context, AppTask book) {
        String url = book.getApp_href();
        if (StringUtil.isEmpty(url)) {
            ToastUtil.show(context, "获取下载路径失败!");
            return;
        }
        // The cache file is named from the MD5 of the download link, so the same link always maps
        // to the same file path.
        String md5 = CharClassifier.md5(book.getApp_href());
        String filePath = FileUtil.getCachePath(md5);
        File saveFile = new File(filePath);
        MainActivity.downloadFile(url, saveFile, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(adapter!=null) adapter.destory();
    }

    /**
     * A success result only redraws the list; the Boolean itself is handed to the base handler.
     */
    private void loadWechatCouponStatus(){
        new GetWechatCouponStatusTask(this){
            @Override
            protected void onSuccess(Boolean o) throws Exception {
                handleCouponStatus(o);
            }

            protected void handleCouponStatus(Boolean retCode) throws Exception {
                super.onSuccess(retCode);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5111) {
            loadWechatCouponStatus();
        }
    }
}
