/*
 * Builds a diagnostic screen that lists app, user, device and push details, with one row per item
 * and spacer rows between them. Long-pressing a row copies its text to the clipboard. loadItems
 * fills the SelfCheckAdapter in a fixed order and refreshes it once at the end. Long-pressing the
 * row at adapter index 1 also fetches a token through TokenCacheTask and starts a test download
 * through DownloadService. For that download this activity acts as the DownloadListener2: it logs
 * each callback and keeps the ids of the tasks it created.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.core.sdk.core.ActionBarConfig;
import com.core.sdk.core.Logger;
import com.pelverix.R;
import com.pelverix.adapter.SelfCheckAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.DeviceIds;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.PushChannel;
import com.pelverix.model.TokenInfo;
import com.pelverix.model.TypedListItem;
import com.pelverix.model.User;
import com.pelverix.task.CheckSelfValidTask;
import com.pelverix.task.TokenCacheTask;
import com.pelverix.util.ExtraParams;
import com.pelverix.util.FileUtil;
import com.pelverix.util.UserManager;

import app.device.DeviceInfo;

import service.DownloadService;

import download.DownloadListener2;
import download.DownloadTask;
import download.TaskType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import kit.ClipboardUtil;
import kit.DateUtil2;
import kit.DensityUtil;
import kit.ExceptionUtil;
import kit.GsonUtil;

import roboguice.inject.InjectView;

public class SelfCheckActivity extends SupperActivity implements AdapterView.OnItemLongClickListener, DownloadListener2 {

    private static final String TAG = SelfCheckActivity.class.getSimpleName();

    /**
     * The counter is an instance field starting at 100. taskId reads it once at construction, so
     * taskId is 100 for every instance, and that value is attached to every normal row.
     */
    private final AtomicInteger idCounter = new AtomicInteger(100);

    private final int taskId = idCounter.getAndIncrement();

    @InjectView(R.id.fg_act_check_list_view)
    ListView listView;

    SelfCheckAdapter adapter = null;

    /**
     * Filled by onCreated with the id of each download task started from this screen, and returned
     * by getTaskIdList.
     */
    List<String> taskIds = new ArrayList<>();

    @Override
    public void onSuccess(String taskId, Object o) {
        // The download result arrives as Object and is cast to String before it is logged through
        // logResult.
        logResult(taskId, (String) o);
    }

    @Override
    public int getType() {
        return 1;
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, SelfCheckActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_check;
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        return new ActionBarConfig("自检");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new SelfCheckAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(this);

        // The rows are built only here. Nothing else in this class calls loadItems again.
        loadItems();

    }

    private void loadItems() {
        // Clearing first makes the list rebuild from scratch. Index 0 is then the tall spacer, so
        // the first info row, the version line, sits at index 1, which onItemLongClick relies on.
        adapter.clearItems();
        adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.empty_line_max), null);

        // Placeholder text used when there is no user. With a user, the id and whether the account
        // is temporary or permanent replace it.
        String uid = "空";
        User u = UserManager.getUser();
        String utype = "空";
        if (u != null) {
            uid = u.getUserID();
            utype = u.isTempUser() ? "临时用户" : "正式用户";
        }

        // The version code and name are literals here; they are not read from the installed
        // package.
        String versionInfo = String.format(Locale.getDefault(), "version_code：%d，version_name：%s", 5695, "2.9.5");
        adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.normal, R.drawable.ic_user_center_help, versionInfo, taskId), null);
        adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.empty_line), null);


        int targetSdkVersion = getApplicationInfo().targetSdkVersion;
        // Only targetSdkVersion is read at run time, from the application info. The other two
        // values are literals.
        String statInfo = String.format(Locale.getDefault(), "stat_version：%s，server_version：%s，targetSdkVersion：%d", "2.9.5", "5.69.5", targetSdkVersion);
        adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.normal, R.drawable.ic_user_center_help, statInfo, taskId), null);
        adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.empty_line), null);


        String isDebugModelInfo = GlobalConfig.isDebugModel() ? "是" : "否";
        isDebugModelInfo = String.format(Locale.getDefault(), "是否为测试包：%s", isDebugModelInfo);
        adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.normal, R.drawable.ic_user_center_help, isDebugModelInfo, taskId), null);
        adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.empty_line), null);


        // The uid variable is reused to hold the labelled row text.
        uid = String.format(Locale.CHINA, "用户ID：%s", uid);
        adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.normal, R.drawable.ic_user_center_help, uid, taskId), null);
        adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.empty_line), null);


        String dvid = DeviceInfo.getCachedDeviceId();
        dvid = String.format(Locale.CHINA, "设备ID：%s", dvid);
        adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.normal, R.drawable.ic_user_center_help, dvid, taskId), null);
        adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.empty_line), null);

        // The two push-token rows both show SupperApplication.channelId and are added only when
        // PushChannel reports that channel. Each one present adds a row and a spacer, so every
        // later row moves down two places.
        if (PushChannel.useOppo()) {
            String oppoToken = SupperApplication.channelId;
            oppoToken = String.format(Locale.CHINA, "oppoToken：%s", oppoToken);
            adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.normal, R.drawable.ic_user_center_help, oppoToken, taskId), null);
            adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.empty_line), null);
        }

        if (PushChannel.useXiaoMi()) {
            String xmToken = SupperApplication.channelId;
            xmToken = String.format(Locale.CHINA, "miToken：%s", xmToken);
            adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.normal, R.drawable.ic_user_center_help, xmToken, taskId), null);
            adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.empty_line), null);
        }


        String oaid = DeviceIds.getInstance().getOaid();
        oaid = String.format(Locale.CHINA, "OAID：%s", oaid);
        adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.normal, R.drawable.ic_user_center_help, oaid, taskId), null);
        adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.empty_line), null);


        int width = SupperApplication.getScreenWidth();
        int height = SupperApplication.getScreenHeight();

        // The screen sizes come from the application in pixels and are converted with
        // DensityUtil.px2dip, so the row reports dp as its label says.
        width = DensityUtil.px2dip(this, width);
        height = DensityUtil.px2dip(this, height);

        String wh = String.format(Locale.CHINA, "width=%d(DP)、height=%d(DP)", width, height);
        adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.normal, R.drawable.ic_user_center_help, wh, taskId), null);
        adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.empty_line), null);

        String uTypeStr = String.format(Locale.getDefault(), "用户类型：%s", utype);
        adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.normal, R.drawable.ic_user_center_help, uTypeStr, taskId), null);
        adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.empty_line), null);

        // The IMEI info object is serialised with the shared Gson instance, so the row shows its
        // JSON form instead of a single value.
        String imeiInfo = String.format(Locale.getDefault(), "IMEI：%s", GsonUtil.getGson().toJson(ExtraParams.getImeiInfo()));
        adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.normal, R.drawable.ic_user_center_help, imeiInfo, taskId), null);
        adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.empty_line), null);


        String otherStr = String.format(Locale.getDefault(), "AT：%d，Build.VERSION.SDK_INT：%d，系统版本：%s", DeviceInfo.getAppType(), Build.VERSION.SDK_INT, Build.VERSION.RELEASE);
        adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.normal, R.drawable.ic_user_center_help, otherStr, taskId), null);
        adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.empty_line), null);

        String pgInfo = String.format(Locale.getDefault(), "包名：%s", getPackageName());
        adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.normal, R.drawable.ic_user_center_help, pgInfo, taskId), null);
        adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.empty_line), null);

        String channelInfo = String.format(Locale.getDefault(), "渠道号：%s", SupperApplication.getChannelName());
        adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.normal, R.drawable.ic_user_center_help, channelInfo, taskId), null);
        adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.empty_line), null);

        StringBuilder cpuInfoBuilder = new StringBuilder();

        // Joins the supported ABIs with a comma between entries and none after the last. For
        // [arm64-v8a, armeabi-v7a] this gives "arm64-v8a,armeabi-v7a". An empty array leaves the
        // parentheses after the model name empty.
        String[] allABIs = Build.SUPPORTED_ABIS;
        for (int i = 0, len = allABIs.length; i < len; i++) {
            cpuInfoBuilder.append(allABIs[i]);
            if (i != len - 1) {
                cpuInfoBuilder.append(",");
            }
        }

        String modelStr = String.format(Locale.getDefault(), "手机型号：%s", Build.MODEL + " (" + cpuInfoBuilder.toString() + ")");
        adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.normal, R.drawable.ic_user_center_help, modelStr, taskId), null);
        adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.empty_line), null);


        String made = String.format(Locale.getDefault(), "生产厂家：%s", Build.BRAND);
        adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.normal, R.drawable.ic_user_center_help, made, taskId), null);
        adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.empty_line), null);

        // The signature digest comes from CheckSelfValidTask.computeSignatureMd5 with this
        // activity as the context.
        String s = String.format(Locale.getDefault(), "签名MD5：%s", CheckSelfValidTask.computeSignatureMd5(this));
        adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.normal, R.drawable.ic_user_center_help, s, taskId), null);
        adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.empty_line), null);

        // The build time shown is a fixed literal; it is not read from the package.
        String bts = String.format(Locale.getDefault(), "构建时间：%s", "2021-10-20 12:09:32");
        adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.normal, R.drawable.ic_user_center_help, bts, taskId), null);
        adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.empty_line), null);

        // The push flag shown is the literal 2, while the message text comes from
        // PushChannel.getPushDescByPushFlag().
        String sts = String.format(Locale.getDefault(), "推送Flag：%d，msg=%s", 2, PushChannel.getPushDescByPushFlag());
        adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.normal, R.drawable.ic_user_center_help, sts, taskId), null);
        adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.empty_line), null);

        // If the package lookup fails, null comes back and the two time rows are skipped. The
        // catch stops any other error here from preventing the final notifyDataSetChanged.
        try {
            String[] infoArr = getInstallAndUpdateTimes();
            if (infoArr != null) {

                String ft = String.format(Locale.getDefault(), "首次安装时间=%s", infoArr[0]);
                adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.normal, R.drawable.ic_user_center_help, ft, taskId), null);
                adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.empty_line), null);

                String ut = String.format(Locale.getDefault(), "最近更新时间=%s", infoArr[1]);
                adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.normal, R.drawable.ic_user_center_help, ut, taskId), null);
                adapter.appendItem(new TypedListItem(TypedListItem.ItemViewType.empty_line), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A single refresh after all rows are appended, instead of one per row.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header views, so the header count is subtracted to get the
        // adapter index. For example, with one header, position 2 becomes index 1.
        int hc = listView.getHeaderViewsCount();
        int pos = position - hc;
        Logger.e(TAG, "onItemClick(),position=" + position + ",header_count=" + hc + ",pos=" + pos);
        // Presses on headers, or past the last data row such as on a footer, are not consumed.
        if (pos < 0 || pos >= adapter.getCount()) return false;
        // Index 1 is the version row. A long press on it also starts the token fetch and the test
        // download, and the row is still copied below like any other.
        if (pos == 1) {
            requestToken();
        }
        TypedListItem tli = (TypedListItem) adapter.getListItem(pos).getData();
        // Spacer rows consume the press without copying, so nothing visible happens.
        if (tli.getItemType() == TypedListItem.ItemViewType.empty_line || tli.getItemType() == TypedListItem.ItemViewType.empty_line_max)
            return true;
        String title = tli.getTitle();
        ClipboardUtil.copy(title, this);
        // Confirms the copy in a dialog that has only an OK button.
        showConfirmDialog(SelfCheckActivity.this, "提示", "内容：【" + title + "】已复制到剪贴板~", "OK", null, null);
        return true;
    }


    /**
     * Fetches a token and, on success, starts the test download with it. Failures are only logged;
     * nothing is shown to the user.
     */
    private void requestToken() {
        new TokenCacheTask() {
            @Override
            protected void onSuccess(Object o) {
                // Casts the result to TokenInfo and hands it to onTokenReceived, which calls
                // super.onSuccess itself before logging and starting the download.
                TokenInfo d = (TokenInfo) o;
                onTokenReceived(d);
            }

            protected void onTokenReceived(TokenInfo info) {
                super.onSuccess(info);
                Logger.e(TAG, "onSuccess(),token received");
                startTestDownload(info.getToken());
            }

            @Override
            protected void onException(Exception e) {
                super.onException(e);
                Logger.e(TAG, "onException(),err_msg=" + ExceptionUtil.getErrorMessage(e));
            }
        }.execute();
    }

    private void startTestDownload(String token) {
        // The file goes into the cache directory, named by the current time in milliseconds with a
        // .ylepub extension, so each test normally writes a new file.
        String t_file_path = FileUtil.getCacheDirPath() + System.currentTimeMillis() + ".ylepub";
        // This activity is passed as the listener, so the progress, status, result and creation
        // callbacks below receive this download. The token is appended as the last query parameter
        // of a fixed download address.
        DownloadService.createTask(this, this, "https://api.bookapp.example/api/main/GetFileFromWebApi?BookId=11621aaf943a4e2ca02dac00be3e20a2&Token=" + token, t_file_path);
        Logger.e(TAG, "test_download_file(),开始下载文件...");
    }

    public void logResult(String taskId, String s) {
        Logger.e(TAG, "onSuccess(),taskId=" + taskId + ",s=" + s);
    }

    @Override
    public void onError(String taskId, Throwable e) {
        Logger.e(TAG, "onError(),taskId=" + taskId + ",err_msg=" + ExceptionUtil.getErrorMessage(e));
    }

    @Override
    public void onProgressUpdate(String taskId, DownloadTask.ProgressInfo progressInfo) {
        Logger.e(TAG, "onProgressUpdate(),taskId=" + taskId + ",progress=" + progressInfo.getScale());
    }

    @Override
    public void onCanceled(String taskId) {
        Logger.e(TAG, "onCanceled(),taskId=" + taskId);
    }

    @Override
    public void onCreated(DownloadTask downloadTask) {
        Logger.e(TAG, "onCreated(),taskId=" + downloadTask.getId());
        // Recording the id here is what lets getTaskIdList report this task.
        taskIds.add(downloadTask.getId());
    }

    @Override
    public void onStatusChanged(String taskId, DownloadTask downloadTask, DownloadTask.DownloadStatus watingStart, DownloadTask.DownloadStatus oldStatus) {
        // The parameter named watingStart carries the new status, which is logged after the old
        // one.
        Logger.e(TAG, "onStatusChanged(),oldStatus=" + oldStatus.name() + " newStatus=" + watingStart.name());
    }


    @Override
    public boolean isDisabled() {
        // The listener reports itself disabled exactly when isSelfDestoryed() returns true.
        return isSelfDestoryed();
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.download;
    }


    @Override
    public List<String> getTaskIdList() {
        // Returns the field itself, not a copy, so ids added by later onCreated calls appear in
        // the returned list.
        return taskIds;
    }

    /**
     * 获取软件的首次安装和最后一次升级时间
     */
    private String[] getInstallAndUpdateTimes() {
        // Stays null if the package lookup throws before the array is created, which tells
        // loadItems to skip the time rows. Index 0 holds the install time and index 1 the update
        // time.
        String[] ret = null;
        try {
            final PackageManager mgr = getApplicationContext().getPackageManager();
            PackageInfo packageInfo = mgr.getPackageInfo(getPackageName(), 0);
            long firstInstallTime = packageInfo.firstInstallTime;
            long lastUpdateTime = packageInfo.lastUpdateTime;
            Logger.e(TAG, "firstInstallTime=" + firstInstallTime + "lastUpdateTime=" + lastUpdateTime);
            ret = new String[2];
            // Both values are PackageInfo times in epoch milliseconds, formatted with the pattern
            // yyyy-MM-dd HH:mm:ss.
            ret[0] = DateUtil2.formatDate(firstInstallTime, "yyyy-MM-dd HH:mm:ss");
            ret[1] = DateUtil2.formatDate(lastUpdateTime, "yyyy-MM-dd HH:mm:ss");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

}
