/*
 * Builds the settings screen as an ordered list of rows in a SettingAdapter and dispatches each
 * row tap by comparing the row's item id. onCreate adds an account footer only when a user exists,
 * fills the rows, then sends a storage-check event; executeEvent answers it with message 1 when at
 * least two storages exist, and executeMessage appends a download-directory row. Cache clearing,
 * logout with guest re-login, backup, bookshelf scanning and update checks each run as a task
 * subclass whose callbacks set and clear boolean guards and open or close the shared progress
 * dialog. Login and logout events refresh the footer so its buttons match the current user.
 */
package com.pelverix.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.api.AppConfigLoader;
import app.device.DeviceInfo;
import app.response.UrlConfig;

import dialog.ChoiceDialog;

import com.core.sdk.core.ActionBarConfig;
import com.core.sdk.core.Event;
import com.core.sdk.core.UITask;
import com.pelverix.R;
import com.pelverix.adapter.SettingAdapter;
import com.pelverix.item.ItemActionListener;
import com.pelverix.holder.ItemHolder;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.fragment.CirclePublicChoiceDialog;
import com.pelverix.fragment.DialogResultCallback;
import com.pelverix.model.BookGroup;
import com.pelverix.model.CheckableItem;
import com.pelverix.model.DividerLineItem;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.SdkVersion;
import com.pelverix.model.SectionGapItem;
import com.pelverix.model.SettingRowItem;
import com.pelverix.model.SimpleItem;
import com.pelverix.model.UpdateResult;
import com.pelverix.model.User;
import com.pelverix.model.VersionInfo;
import com.pelverix.task.BackUpTask;
import com.pelverix.task.CacheClearTask;
import com.pelverix.task.CheckAppUpdateTask;
import com.pelverix.task.LocalBookScanTask;
import com.pelverix.task.LoginTask;
import com.pelverix.task.UserLogoutTask;
import com.pelverix.util.StatUtil;
import com.pelverix.util.StatisticInfo;
import com.pelverix.util.UserManager;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kit.ToastUtil;

import roboguice.inject.InjectView;

import dialog.DialogFactory;

public class SettingActivity extends SupperActivity implements View.OnClickListener, View.OnLongClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Static initializers run in the order they are written, so the ids below are handed out in
     * sequence: pushItemId is 100, helpItemId 101, and so on up to connectTestItemId at 114. They
     * only need to be distinct, but moving a declaration changes the values of every one after it.
     */
    private static final AtomicInteger itemIdGenerator = new AtomicInteger(100);

    private static final int pushItemId = itemIdGenerator.getAndIncrement();

    private static final int helpItemId = itemIdGenerator.getAndIncrement();

    private static final int headerItemId = itemIdGenerator.getAndIncrement();

    private static final int rateItemId = itemIdGenerator.getAndIncrement();

    private static final int updateItemId = itemIdGenerator.getAndIncrement();

    private static final int preferenceItemId = itemIdGenerator.getAndIncrement();

    private static final int aboutItemId = itemIdGenerator.getAndIncrement();

    private static final int clearCacheItemId = itemIdGenerator.getAndIncrement();

    private static final int loginItemId = itemIdGenerator.getAndIncrement();

    private static final int backupItemId = itemIdGenerator.getAndIncrement();

    private static final int scanItemId = itemIdGenerator.getAndIncrement();

    private static final int saveDirItemId = itemIdGenerator.getAndIncrement();

    private static final int saveListItemId = itemIdGenerator.getAndIncrement();

    private static final int privacyItemId = itemIdGenerator.getAndIncrement();

    private static final int connectTestItemId = itemIdGenerator.getAndIncrement();

    /**
     * Holds the activity through a WeakReference, so a queued scan-progress message does not keep
     * a finished screen reachable. After the base handling it acts only on
     * DeviceInfo.scanProgressWhat and passes the string form of msg.obj to showProgressMessage.
     */
    private static class MessageHandler extends Handler {
        WeakReference<SettingActivity> activityRef = null;

        public MessageHandler(SettingActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == DeviceInfo.scanProgressWhat) {
                String result = msg.obj.toString();
                activityRef.get().showProgressMessage(result);
            }
        }
    }


    @Override
    protected int getContentView() {
        return R.layout.act_setting;
    }

    @InjectView(R.id.act_setting_list)
    ListView listView;

    SettingAdapter adapter;

    @InjectView(R.id.act_setting_about)
    View aboutView;

    public static Intent createIntent(Context context) {
        return new Intent(context, SettingActivity.class);
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        return new ActionBarConfig("设置");
    }

    private TextView changeAccountView;
    private TextView cancelAccountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The footer is attached before setAdapter is called, which older ListView versions
        // require for addFooterView.
        initFooter();

        adapter = new SettingAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        aboutView.setOnLongClickListener(this);

        // Rows are built only after the adapter is installed, because buildSettingItems adds them
        // straight into that adapter.
        buildSettingItems();

        // Runs after initFooter because it does nothing while the footer views are still null,
        // which is the case whenever no user existed at creation.
        refreshAccountViews();

        // The event carries this screen's location as its sender; executeEvent handles
        // checkStorageWhat only when the sender URI matches getLocation, so storage checks from
        // other screens are ignored here.
        sendEvent(new Event(getLocation(), DeviceInfo.checkStorageWhat));
    }


    /**
     * With no current user no footer is added, so changeAccountView and cancelAccountView stay
     * null for the life of the activity. refreshAccountViews then returns early, and onClick can
     * never match either view.
     */
    private void initFooter() {
        User user = UserManager.getCurrentUser();
        if (user == null)
            return;
        View footView = LayoutInflater.from(this).inflate(R.layout.footer_setting_list, null);
        changeAccountView = (TextView) footView.findViewById(R.id.footer_setting_change_account);
        changeAccountView.setOnClickListener(this);
        cancelAccountView = (TextView) footView.findViewById(R.id.footer_setting_cancel_account);
        cancelAccountView.setOnClickListener(this);
        listView.addFooterView(footView);
    }

    private void refreshAccountViews() {
        if (cancelAccountView == null || changeAccountView == null)
            return;
        User user = UserManager.getCurrentUser();
        // A null user and a temporary user are treated alike: the cancel-account button is hidden
        // and the other button reads as login. A registered user sees both buttons, and the first
        // one reads as logout.
        if (user == null || user.isTempUser()) {//游客
            cancelAccountView.setVisibility(View.GONE);
            changeAccountView.setText("登录");
        } else {
            cancelAccountView.setVisibility(View.VISIBLE);
            changeAccountView.setText("退出登录");
        }
    }


    @Override
    public void onClick(View view) {
        if (view == changeAccountView) {
            handleAccountClick();
        } else if (view == cancelAccountView) {
            // The account-cancellation page comes from the loaded URL config when one exists;
            // otherwise the built-in default address is opened.
            UrlConfig urlConfig= AppConfigLoader.getUrlInfo();
            String url="http://account.reader.example/cancellation-account?hostsdk=fullscreen";
            if(urlConfig!=null){
                url=urlConfig.getLogoutUserUrl();
            }
            startActivity(WebViewActivity.createIntent(this,"注销用户",url,false));
        }
    }

    private void showLogoutConfirm() {
        CirclePublicChoiceDialog circlePublicChoiceDialog = CirclePublicChoiceDialog.newInstance(getSupportFragmentManager());
        circlePublicChoiceDialog.setTopTitle("退出登录").setTitle("您将退出当前账号")
                .setOkText("取消").setCancelText("确认")
                .setTitleGravity(Gravity.CENTER).setTitleColor(0xff676767)
                .showDialog(new DialogResultCallback() {
                    @Override
                    public void onDialogResult(DialogFragment fragment, Object result) {
                        fragment.dismiss();
                    }

                    @Override
                    public void onDialogShow(DialogFragment fragment) {
                        fragment.dismiss();
                        logout();
                    }
                });
    }

    private void handleAccountClick() {
        User user = UserManager.getCurrentUser();
        // v is true only for a registered, non-temporary user, who is asked to confirm logout.
        // Anyone else is sent to login with loginRequestCode, so onActivityResult can close this
        // screen once the login succeeds.
        boolean v = (user != null && !user.isTempUser());
        if (v) {
            showLogoutConfirm();
        } else {
            startActivityForResult(LoginActivityNew.createDefaultIntent(this), loginRequestCode);
            StatUtil.onEvent("Setting_Switch_Acct");
        }
    }

    /**
     * Fixed at 1, so the push switch row in buildSettingItems is always built.
     */
    private final int mode = 1;

    /**
     * Attached only to checkable rows; the id check limits it to the push row. The statistic is
     * sent before the setting is saved, and any exception from setPushEnabled is printed and
     * swallowed so the toggle cannot crash the screen.
     */
    private ItemActionListener pushSwitchListener = new ItemActionListener() {
        @Override
        public void onItemAction(ItemHolder viewHolder, View v, int... args) {
            int itemId = ((CheckableItem) viewHolder.getModel()).getItemId();
            if (itemId == pushItemId) {
                boolean c = ((CheckableItem) viewHolder.getModel()).isCheck();
                StatUtil.onEvent("Setting_Push", c ? "开启" : "关闭");
                try {
                    UserManager.setPushEnabled(c);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * The order of the addItem calls is the order of the rows on screen. Section gaps separate
     * groups, divider lines separate rows within a group, and a trailing gap closes the list.
     * notifyDataSetChanged is called once, after the last add.
     */
    private void buildSettingItems() {
        adapter.addItem(new SectionGapItem(), null);
        if (1 == mode) {//展示消息推送按钮
            boolean pushEnabled = UserManager.isPushEnabled();
            adapter.addItem(new CheckableItem("开启推送", pushItemId, pushEnabled), null, pushSwitchListener);
            adapter.addItem(new DividerLineItem(), null);
        }
        adapter.addItem(new SimpleItem("偏好设置", preferenceItemId), null);
        adapter.addItem(new SectionGapItem(), null);
        adapter.addItem(new SimpleItem("更改存储目录", saveListItemId), null);
        adapter.addItem(new DividerLineItem(), null);
        adapter.addItem(new SimpleItem("清理缓存", clearCacheItemId), null);
        adapter.addItem(new SectionGapItem(), null);
        String aboutTitle = "关于" + getResources().getString(R.string.act_name);
        adapter.addItem(new SimpleItem(aboutTitle, aboutItemId), null);
        adapter.addItem(new DividerLineItem(), null);
        // the update check that onItemClick handles had no row
        adapter.addItem(new SimpleItem(getString(R.string.setting_check_update), updateItemId), null);
        adapter.addItem(new DividerLineItem(), null);
        adapter.addItem(new SimpleItem("关于用户个人信息收集、使用规则", privacyItemId), null);
        // The connection-test row appears only in test or debug builds, preceded by its own
        // divider.
        if (GlobalConfig.isTestModel() || GlobalConfig.isDebugModel()) {
            adapter.addItem(new DividerLineItem(), null);
            adapter.addItem(new SimpleItem("连接测试", connectTestItemId), null);
        }
        adapter.addItem(new SectionGapItem(), null);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Every long click is consumed by returning true, whatever row it lands on, so no
        // long-click handling beyond this method runs for list rows.
        if (adapter == null || adapter.getCount() < 1) {
            return true;
        }
        Object model = adapter.getItemHolder(position).getModel();
        if (model instanceof SectionGapItem || model instanceof DividerLineItem) {
            return true;
        }
        if (model instanceof CheckableItem) {
            return true;
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guards against taps that arrive before the adapter is set or while it is empty.
        if (adapter == null || adapter.getCount() < 1) {
            return;
        }
        Object model = adapter.getItemHolder(position).getModel();
        if (model instanceof SectionGapItem || model instanceof DividerLineItem) {
            return;
        }
        if (model instanceof CheckableItem) {
            return;
        }
        // Every model that is not a gap, divider or checkable row is cast to SimpleItem. A new
        // model type added to the adapter must be filtered out above, or this cast throws
        // ClassCastException.
        SimpleItem item = (SimpleItem) model;
        int itemId = item.getItemId();
        if (itemId == headerItemId) {
        } else if (itemId == helpItemId) {
            startActivity(WebViewActivity.createIntent(this, "帮助与反馈", "https://static.reader.example/WebResource/page/spa/qa.html?hostsdk=unshareable", false));
        } else if (itemId == rateItemId) {
            rateApp();
        } else if (itemId == updateItemId) {
            checkAppUpdate();
        } else if (itemId == preferenceItemId) {
            startActivity(PreferenceChoiceActivity.getStartIntent(this,getLocation()));
            StatUtil.onEvent("Setting_Pre");
        } else if (itemId == aboutItemId) {
            startActivity(AboutActivity.newIntent(this));
            StatUtil.onEvent("Setting_About");
        } else if (itemId == clearCacheItemId) {
            clearCache();
            StatUtil.onEvent("Setting_Del_Cache");
        } else if (itemId == loginItemId) {
            startActivityForResult(LoginActivityNew.createDefaultIntent(this), loginRequestCode);
        } else if (itemId == backupItemId) {
            showBackupDialog();
            StatUtil.onEvent("Setting_Backup");
        } else if (itemId == scanItemId) {
            scanBookshelf(true);
        } else if (itemId == saveDirItemId) {
            startActivity(ChoiceDevInfoActivity.createIntent(this));
        } else if (itemId == saveListItemId) {
            startActivity(BookGroupChoiceActivity.createIntent(this));
            StatUtil.onEvent("Setting_Save_List");
        } else if (itemId == privacyItemId) {
            // Same fallback as the account-cancellation link: the configured privacy-policy URL is
            // used when config is loaded, otherwise the built-in address.
            UrlConfig urlConfig= AppConfigLoader.getUrlInfo();
            String url="https://static.reader.example/WebResource/page/spa/privacy-policy.html";
            if(urlConfig!=null){
                url=urlConfig.getPrivacyPolicyUrl();
            }
            startActivity(BarHasSharedWebActivity.createIntent(this, "隐私策略",url , false));
        } else if (itemId == connectTestItemId) {
            startActivity(H5UrlTestActivity.createIntent(this));
        }
    }


    @Override
    public void executeEvent(Event event) {
        super.executeEvent(event);
        // Only a storage check sent from this screen is acted on; login and logout events from any
        // sender fall through to the next branch.
        if (event.getWhat() == DeviceInfo.checkStorageWhat && event.getFrom().getUri().equalsIgnoreCase(getLocation().getUri())) {
            try {
                List<StatisticInfo.StorageInfo> storageInfoList = StatisticInfo.getInstance().getStorages(this);
                // A null list or one with fewer than two entries leaves nothing to choose between,
                // so no download-directory row is added. Example: a device reporting one storage
                // returns here, while two or more lead to message 1.
                if (storageInfoList == null || storageInfoList.size() < 2) {
                    return;
                }
                // What 1 is picked up by executeMessage, which makes the adapter change there
                // rather than inside event handling.
                sendEmptyMessage(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (event.getWhat() == DeviceInfo.userLoginWhat || event.getWhat() == DeviceInfo.userLogoutWhat) {
            // The footer update is posted through postRunOnUi, which keeps the view changes on the
            // UI thread.
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    refreshAccountViews();
                }
            });
        }
    }

    @Override
    public void executeMessage(Message message) {
        super.executeMessage(message);
        if (message.what == 1) {
            // Appended after the trailing section gap from buildSettingItems, so the
            // download-directory row comes last, preceded by a line item.
            adapter.addItem(SettingRowItem.getLineSItem(), null);
            adapter.addItem(new SimpleItem("设置书籍下载目录", saveDirItemId), null);
            adapter.notifyDataSetChanged();
        }
    }

    private void clearCache() {
        // The progress dialog is closed in onFinally, so it goes away on both success and failure;
        // the completion toast appears only on success.
        showProgressDialog("清理中...");
        new CacheClearTask(this) {

            @Override
            protected void onSuccess(Object result) throws Exception {
                Boolean clearResult = (Boolean) result;
                ToastUtil.show(SettingActivity.this.getApplicationContext(), "清理完成");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                closeProgressDialog();
            }

        }.execute();
    }

    private void rateApp() {
        try {
            // Opens the app store page for this app's own package. If no installed app handles
            // market URIs, startActivity throws ActivityNotFoundException, and the catch below
            // shows a toast instead.
            Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            int flag = Intent.FLAG_ACTIVITY_NEW_TASK;
            intent.addFlags(flag);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtil.show(this, "暂无可评分的应用市场");
        }
    }


    /**
     * Shared by both login launches, from the footer and from the login row.
     */
    private final int loginRequestCode = 1000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login closes the settings screen and shows a toast; a cancelled login
        // leaves it open.
        if (requestCode == loginRequestCode && resultCode == RESULT_OK) {
            ToastUtil.show(SupperApplication.getInstance(), "登录成功");
            this.finish();
        }
    }


    private void logout() {
        // On success it shows a toast, triggers the push-permission step, then fetchGuestUser
        // obtains a replacement guest session. A failure only shows a toast with code 001.
        new UserLogoutTask(this) {
            @Override
            protected void onSuccess(Boolean aBoolean) throws Exception {
                super.onSuccess(aBoolean);
                ToastUtil.show(getContext(), "退出登录成功!");
                MainActivity.triggerPushPermission();
                fetchGuestUser();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                ToastUtil.show(SupperApplication.getInstance(), "切换失败[001]");
            }
        }.execute();
    }

    private boolean userFetching = false;

    /**
     * Starts a guest login only when no user remains after logout, and userFetching blocks a
     * second LoginTask while one is running. The flag is cleared in onFinally, so a later call can
     * retry after either success or failure.
     */
    private void fetchGuestUser() {
        User currentUser = UserManager.getCurrentUser();
        if (currentUser != null)
            return;
        if (userFetching)
            return;
        userFetching = true;
        new LoginTask(this, "", "", "SettingActivity") {

            @Override
            protected void onFinally() throws RuntimeException {
                userFetching = false;
            }

            @Override
            protected void onSuccess(User loginInfoModel) throws Exception {
                super.onSuccess(loginInfoModel);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                ToastUtil.show(SupperApplication.getInstance(), "切换失败[002]");
            }
        }.execute();
    }

    @Override
    public boolean onLongClick(View view) {
        // Long-pressing the about area shows the user, device and channel ids, but only when a
        // user exists. Returning false in every other case lets the view's normal long-click
        // handling continue.
        if (view == aboutView) {
            User user = UserManager.getCurrentUser();
            if (user != null) {
                String content = new StringBuffer().append("用户ID:\n").append(user.getUserID())
                        .append("\n设备ID:\n").append(DeviceInfo.getCachedDeviceId())
                        .append("\n渠道ID:\n").append(SupperApplication.getChannel())
                        .toString();
                showConfirmDialog(this, "用户信息", content, "确定", null, null);
                return true;
            }
        }
        return false;
    }

    /**
     * Set and cleared by the backup task callbacks and read by onKeyDown and showBackupDialog,
     * hence volatile.
     */
    private volatile boolean backupRunning = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows the first Back press while a backup runs; held-key repeats, whose repeat count
        // is above 0, still reach super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && backupRunning) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * onPreExecute raises backupRunning and shows a progress dialog that cannot be cancelled, and
     * onFinally clears the flag and closes it. Together with onKeyDown, this keeps the user on
     * this screen until the backup ends, whether it succeeds or fails.
     */
    private void backupData() {
        new BackUpTask(this) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                String basePath = (String) result;
                super.onSuccess(basePath);
                ToastUtil.show(SupperApplication.getInstance(), "备份成功！");
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                backupRunning = true;
                AlertDialog alertDialog = showProgressDialog("备份中... 请耐心等待！");
                // showProgressDialog may return null, so cancellability is set only when a dialog
                // was actually created.
                if (alertDialog != null) {
                    alertDialog.setCancelable(false);
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                backupRunning = false;
                closeProgressDialog();
            }
        }.execute();
    }

    private volatile boolean scanning = false;

    private void showBackupDialog() {
        // A second backup cannot start while one is running.
        if (this.backupRunning)
            return;
        StringBuilder s = new StringBuilder();
        // From Android M on, the write-storage permission is granted at runtime, so the notice
        // gains an extra first line and onOK checks the permission before backing up. Below M it
        // is granted at install, and the backup starts directly.
        if (SdkVersion.getCurrentSDKVersion() >= Build.VERSION_CODES.M) {
            s.append("(*)备份需要获取SD卡写权限，请在稍后的提示中选允许").append("\n");
        }
        s.append("(1)备份过程中请不要有任何其它操作").append("\n")
                .append("(2)如果书籍较多，备份时间则会比较漫长").append("\n")
                .append("(3)备份文件路径为：根目录下backup_reader.zip文件。注意文件名是不能修改的")
                .append("\n")
                .append("(4)确认你的手机有足够的空间").append("\n")
                .append("(5)恢复时请先把备份文件复制到新设备的根目录").append("\n")
                .append("(6)强烈建议只在更换手机或刷机时才使用此功能");
        showChoiceDialog(this, "备份提示", s.toString(), null, new ChoiceDialog.ChoiceDialogListener() {
            @Override
            public void onCancel(Bundle userData) {

            }

            @Override
            public void onOK(Bundle userData) {
                if (SdkVersion.getCurrentSDKVersion() >= Build.VERSION_CODES.M) {
                    boolean b = checkGrantedPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (b) {
                        backupData();
                    } else {
                        // Request code 1 ties this request to the branch in
                        // onRequestPermissionsResult, which starts the backup once the permission
                        // is granted.
                        startRequestPermission(1, "备份需要获取到SD卡的读写权限才能正常使用",
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    }
                } else {
                    backupData();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // an interrupted request delivers empty arrays
        if (requestCode == 1 && grantResults.length > 0) {
            // Only one permission was requested, so grantResults[0] is the write-storage result.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                backupData();
            } else {
                // After a denial, rationale is true when the system will still ask again, so a
                // toast is enough. When it is false the prompt is suppressed, so the user is
                // directed to enable storage manually in system settings.
                boolean b = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
                if (b) {
                    ToastUtil.show(this, "获取权限失败，将不能使用备份功能！");
                } else {
                    showConfirmDialog(this, "提示", "未获取到权限。请在设置->应用->" + getResources().getString(R.string.app_name) + "->权限->储存，手动开启权限！", "确定", null, null);
                }
            }
        }
        // Forwarded to the base class for every request code, including ones not handled here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private volatile MessageHandler scanHandler = null;

    /**
     * The scanning flag blocks overlapping scans, and the handler is created once and reused for
     * later scans. Scanned books go into book group 0. onFinally runs after success or failure: it
     * clears the flag, closes progress, shows a completion notice and asks the bookshelf to
     * reload.
     */
    private void scanBookshelf(boolean fromSettingPage) {
        if (this.scanning)
            return;
        if (scanHandler == null) {
            scanHandler = new MessageHandler(this);
        }
        this.scanning = true;
        LocalBookScanTask scanTask = new LocalBookScanTask(this, new BookGroup(0, "我的书架"), scanHandler, fromSettingPage) {

            @Override
            protected void onPreExecute() throws Exception {
                if (this.isCancelled()) {
                    showProgressDialog("扫描中...");
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                SettingActivity.this.scanning = false;
                closeProgressDialog();
                showConfirmDialog(SettingActivity.this, "提示", "扫描完成", "确定", null, null);
                BookShelfFragment.sendShelfReload();
            }

            @Override
            protected boolean isOpened() {
                return false;
            }
        };
        scanTask.execute();
    }

    /**
     * Receives scan progress text from MessageHandler and does nothing when no progress dialog
     * exists.
     */
    public void showProgressMessage(String msg) {
        if (progressDialog == null) {
            return;
        }
        progressDialog.setMessage(msg);
        progressDialog.isShowing();
    }

    private boolean updateChecking = false;

    private void checkAppUpdate() {
        // updateChecking blocks a second check until the current task reaches onFinally.
        if (updateChecking)
            return;
        updateChecking = true;
        showProgressDialog("");
        new CheckAppUpdateTask(this) {

            @Override
            protected void onSuccess(Object result) throws Exception {
                UpdateResult updateResult = (UpdateResult) result;
                super.onSuccess(updateResult);
                // A null result and an available update without version info both end quietly.
                // Only an available update with version info opens the dialog, and a result
                // reporting no update shows a toast.
                if (updateResult == null)
                    return;
                if (updateResult.isExist()) {
                    VersionInfo versionInfo = updateResult.getVersionInfo();
                    if (versionInfo == null)
                        return;
                    showUpdateDialog(versionInfo);
                } else {//当前已经是最新版本
                    ToastUtil.show(SettingActivity.this, "当前已是最新版本！");
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                ToastUtil.show(SettingActivity.this, "检测失败,稍后再试");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // The dialog is closed and the guard cleared in onFinally, so both success and
                // failure allow a later check.
                closeProgressDialog();
                updateChecking = false;
            }

        }.execute();
    }

    private void trackEvent(String compID) {
        StatUtil.onEvent(this, compID);
    }

    private AlertDialog updateDialog;

    /**
     * Fills the update dialog from versionInfo: the version line reads "V" + getVersionDesc() +
     * "版本", and the intro strings become list rows. Updating dismisses the dialog and downloads to
     * reader_new.apk. Closing or pressing Back both go through cancelUpdate.
     */
    private void showUpdateDialog(final VersionInfo versionInfo) {
        trackEvent("Update_PV");
        updateDialog = DialogFactory.create(this);
        // Outside taps do not close the dialog, so leaving it always passes through the close
        // button or Back, both of which run cancelUpdate.
        updateDialog.setCanceledOnTouchOutside(false);
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_app_update, null);
        View closeBtn = contentView.findViewById(R.id.layout_app_update_close);
        TextView versionName = (TextView) (contentView.findViewById(R.id.layout_app_update_ver));
        ListView descList = (ListView) contentView.findViewById(R.id.layout_app_update_desc);
        ImageView submitBtn = (ImageView) contentView.findViewById(R.id.layout_app_update_btn);
        versionName.setText("V" + versionInfo.getVersionDesc()
                + "版本");
        // This local adapter shadows the settings-list adapter field inside this method only.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_app_update_list,
                versionInfo.getIntro());
        descList.setAdapter(adapter);
        final String url = versionInfo.getUrl();
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelUpdate();
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (updateDialog != null) {
                    updateDialog.dismiss();
                }
                MainActivity.downloadApk(url, "reader_new.apk");//下载更新
                trackEvent("Update_Done");
            }
        });
        ((DialogFactory) updateDialog).setOnKeyDownBackListener(new DialogFactory.OnKeyDownBackListener() {
            @Override
            public boolean onBack() {
                cancelUpdate();
                return true;
            }
        });
        updateDialog.setView(getLayoutInflater().inflate(
                R.layout.layout_app_update, null));
        updateDialog.show();
        // AlertDialog builds its window content when first shown, so calling setContentView after
        // show puts the inflated contentView, whose listeners were wired above, into the dialog
        // window.
        updateDialog.getWindow().setContentView(contentView);
    }

    /**
     * Dismisses the dialog if present, then marks the update as ignored and records the cancel
     * statistic, for both the close button and Back.
     */
    private void cancelUpdate() {
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
        UserManager.setUpdateIgnored(true);
        trackEvent("Update_Cancel");
    }
}
