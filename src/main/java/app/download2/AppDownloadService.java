/*
 * Starts package downloads from an intent and reports their progress in a notification. A request
 * intent is stored on the singleton through setIntent, and doCreate hands it to handleIntent. When
 * the formH5 extra is true, handleIntent queues a download at once. Otherwise it opens the named
 * package if it is already installed, or else queues a download of it. prepareDownload builds a
 * DownloadTaskListener bound to one shared DownloadNotification and posts task creation to the
 * task handler, which first checks network availability and whether the same URL is already
 * running. The listener then drives the notification and, on success, installs a downloaded .apk
 * file.
 */
package app.download2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseService;
import com.core.sdk.core.Logger;
import com.core.sdk.core.UITask;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.util.FileUtil;

import service.DownloadService;
import handler.AppHandler;
import download.DownloadListener2;
import download.DownloadTask;
import download.TaskType;
import download.ThreadPoolConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kit.ApkUtil;
import kit.FileNameUtil;
import kit.NetworkUtil;
import kit.StringUtil;
import kit.ToastUtil;
import kit.Md5Util;

public class AppDownloadService extends BaseService {

    /**
     * Lazily created by getInstance with double-checked locking; volatile lets other threads see
     * the fully constructed object before they skip the lock.
     */
    private static volatile AppDownloadService instance;

    private AppDownloadService() {
    }

    /**
     * Request intent read by doCreate, carrying the url, package name, formH5 and notificationId
     * extras; it stays set until setIntent replaces it.
     */
    private Intent intent;

    public AppDownloadService setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    public static AppDownloadService getInstance() {
        if (instance == null) {
            synchronized (AppDownloadService.class) {
                if (instance == null) {
                    instance = new AppDownloadService();
                }
            }
        }
        return instance;
    }

    /**
     * The formH5 extra is cleared before prepareDownload because this same intent is then wrapped
     * in the notification's PendingIntent, so it reads as a non-H5 request if it comes back
     * through here. noti_id is 0 when the extra is absent.
     */
    private void handleIntent(Intent intent) {

        if (intent == null) {
            return;
        }

        String url = intent.getStringExtra("xiqu_url");
        String installPkgName = intent.getStringExtra("xiqu_install_pkname");
        int noti_id = intent.getIntExtra("notificationId", 0);

        boolean formH5 = intent.getBooleanExtra("formH5", false);
        if (formH5) {
            intent.putExtra("formH5", false);
            prepareDownload(intent, url, true);
        } else {
            xiquDownloadInstall(url, installPkgName, noti_id);
        }
    }

    /**
     * Created on the first prepareDownload and reused afterwards, so every download started
     * through this instance updates the same notification.
     */
    DownloadNotification manager;
    /**
     * Holds only the most recent listener; each prepareDownload replaces it.
     */
    DownloadTaskListener downloadProgressWatcher;

    private void prepareDownload(Intent intent, final String downloadUrl, final boolean formH5) {

        // The URL's file name without its suffix names both the saved file and the toasts.
        final String apkName = FileNameUtil.getFileNameNoSuffix(downloadUrl);
        String downloadFilePath = FileUtil.getDownloadPath(apkName);
        final String savePath = new File(downloadFilePath).getAbsolutePath();

        if (manager == null) {
            manager = new DownloadNotification().newInstance();
        }
        // A null intent, as passed by xiquDownloadInstall, keeps whatever click action the
        // notification already had.
        if (intent != null) {
            manager.setIntent(intent);
        }

        final DownloadTaskListener watcher = new DownloadTaskListener(apkName, downloadUrl, manager, formH5);
        downloadProgressWatcher = watcher;
        // The listener and save path are fixed before posting; the network check, duplicate check
        // and task creation all run later on the task handler.
        AppHandler.getTaskHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!NetworkUtil.isAvailable(SupperApplication.getInstance())) {
                    ToastUtil.show(SupperApplication.getInstance(), "无网络连接，请检查网络");
                    return;
                }
                // Duplicate guard: a URL whose key is already in the pool's task map is not queued
                // a second time, and only a toast is shown.
                if (isDownloading(downloadUrl)) {
                    ToastUtil.show(SupperApplication.getInstance(), "正在为您下载," + apkName);
                    return;
                }

                DownloadService.createTask(BaseApplication.getDefaultMessageSender(), watcher, downloadUrl,
                        savePath);

                // Only H5 requests get the start toast.
                if (formH5) {
                    ToastUtil.show(SupperApplication.getInstance(), "开始为您下载：『" + apkName + "』,请稍候...");
                }
            }
        });
    }

    /**
     * Tasks are keyed by the MD5 of the URL, so a URL counts as one download whichever path
     * requested it.
     */
    public boolean isDownloading(String downloadUrl) {
        String key = Md5Util.toMd5(downloadUrl);
        return ThreadPoolConfig.isExistsFromPollTaskMap(key);
    }

    /**
     * Returns true only when a new download is queued. It returns false for an empty url or
     * package name, for a download already running, or for an installed package, which is opened
     * instead and has notification noti_id cleared.
     */
    private boolean xiquDownloadInstall(final String url, final String installPkgName, int noti_id) {
        if (StringUtil.isEmpty(url) || StringUtil.isEmpty(installPkgName)) {
            return false;
        }
        Logger.i("xiqu", "xiquDownloadInstall:  " + installPkgName);
        if (H5JsBridge.checkAppInstalled(app, installPkgName)) {
            Logger.i("xiqu", "xiquDownloadInstall: checkAppInstalled");
            H5JsBridge.openOtherApp(app, installPkgName);
            hideNotification(noti_id);
            return false;
        }

        if (isDownloading(url)) {
            Logger.i("xiqu", "xiquDownloadInstall: isDownloading");
            return false;
        }
        Logger.i("xiqu", "xiquDownloadInstall: doDownload");
        prepareDownload(null, url, false);
        return true;

    }

    /**
     * The id is narrowed to int because NotificationManager.cancel takes an int.
     */
    private void hideNotification(long id) {
        NotificationManager notificationManager =
                (NotificationManager) SupperApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null)
            return;
        notificationManager.cancel((int) id);
    }

    /**
     * Runs the request stored by setIntent; if none was set, handleIntent returns at once.
     */
    @Override
    protected void doCreate() {

        handleIntent(intent);

    }

    @Override
    protected void doDestroy() {

    }

    /**
     * One progress notification with a custom RemoteViews layout, the fixed id 555 and the channel
     * xiqu.
     */
    public static class DownloadNotification {
        final int notifacationId = 555;
        final String channelId = "xiqu";
        NotificationCompat.Builder builder;
        NotificationManager notificationManager;
        RemoteViews remoteViews;
        Notification notification;
        /**
         * Time in milliseconds of the last posted update; updateProgress compares against it to
         * throttle.
         */
        long lastMs = 0;

        public DownloadNotification() {
        }

        /**
         * Builds the channel, views, builder and Notification on this same object only if they are
         * not built yet, then returns this, so repeated calls change nothing.
         */
        public DownloadNotification newInstance() {

            if (builder == null || notificationManager == null) {
                notificationManager =
                        (NotificationManager) SupperApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

                // Channels exist only from Android O; low importance and a null sound keep the
                // frequent progress re-posts silent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel(channelId, channelId,
                            NotificationManager.IMPORTANCE_LOW);
                    channel.setSound(null, null);
                    notificationManager.createNotificationChannel(channel);
                }

                remoteViews = new RemoteViews(SupperApplication.getInstance().getPackageName(), R.layout.notification_download);

                builder = new NotificationCompat.Builder(SupperApplication.getInstance(), channelId)
                        .setSmallIcon(R.drawable.xiqu_game)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setAutoCancel(true)
                        .setContent(remoteViews);

                // Built once; updateProgress changes remoteViews and re-posts this Notification
                // object instead of building a new one.
                notification = builder.build();
            }
            return this;
        }

        /**
         * Tapping the ll_notification view sends the intent back to the service. Request code 1
         * with FLAG_UPDATE_CURRENT means each call overwrites the extras of one pending intent.
         * newInstance must have run first, because remoteViews is null until then.
         */
        public void setIntent(Intent intent) {
            intent.putExtra("notificationId", notifacationId);
            PendingIntent pintent = PendingIntent.getService(SupperApplication.getInstance().getBaseContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.ll_notification, pintent);
            updateProgress(0);
        }

        public void updateProgress(int p) {

            long current = System.currentTimeMillis();

            // Throttle to one update per 100 ms, but always show completion
            if (current - lastMs < 100 && p != 100) {
                return;
            }

            // Example: an update at t=1000 ms posts; one with 40 at t=1050 is dropped; one with
            // 100 at t=1050 still posts and moves lastMs to 1050.
            lastMs = current;

            // Without a built builder, nothing is posted, but lastMs has already advanced.
            if (builder != null) {
                builder.setContentText(p + "%");
                remoteViews.setProgressBar(R.id.progress_bar, 100, p, false);
                remoteViews.setTextViewText(R.id.progress_text, p + "%");
                Log.i("xiqu", p + "");
                notificationManager.notify(notifacationId, notification);
            }

        }

        public void cancelProgress() {
            if (notificationManager != null) {
                notificationManager.cancel(notifacationId);
            }
        }

    }

    /**
     * Listener for one URL: it feeds scale values to the shared notification, records the ids of
     * created tasks for getTaskIdList, and installs the file on success.
     */
    private static class DownloadTaskListener implements DownloadListener2<String> {
        private final String TAG = DownloadTaskListener.class.getSimpleName();

        List<String> taskIdList = new ArrayList<>();
        DownloadNotification manager;
        private final String appName;
        private final String downloadUrl;

        private final boolean formH5;

        public DownloadTaskListener(String appName, String downloadUrl, DownloadNotification manager, boolean formH5) {
            this.appName = appName;
            this.downloadUrl = downloadUrl;
            this.manager = manager;
            this.formH5 = formH5;
        }

        @Override
        public void onSuccess(String taskId, String filePath) {
            // The notification shows 100% even when the file turns out to be missing or empty.
            manager.updateProgress(100);
            Logger.i(TAG, "onSuccess(),task_id=" + taskId + ",url=" + downloadUrl);
            if (StringUtil.isEmpty(filePath)) {
                return;
            }
            File f = new File(filePath);
            if (f.exists() && f.length() > 0) {
                Logger.i(TAG, "onSuccess(),task_id=" + taskId + ",filePath=" + filePath + ",fileLen=" + f.length());
                String suffix = FileNameUtil.getFileSuffix(f);
                // Only files whose suffix equals .apk, ignoring case, go to the installer; other
                // successful downloads stay on disk.
                if (suffix != null && suffix.equalsIgnoreCase(".apk")) {
                    ApkUtil.installApk(f, SupperApplication.getInstance());
                }
            }
        }

        @Override
        public void onError(String taskId, Throwable e) {
            Logger.i(TAG, "onError(),task_id=" + taskId);
            manager.cancelProgress();
            // The failure toast is posted through postRunOnUi so it is shown from the UI thread.
            SupperApplication.getInstance().postRunOnUi(new UITask(SupperApplication.getInstance()) {
                @Override
                public void run() {
                    ToastUtil.show(SupperApplication.getInstance(), appName + "下载失败", 1);
                }
            });
        }

        @Override
        public void onProgressUpdate(String taskId, DownloadTask.ProgressInfo progressInfo) {
            Logger.i(TAG, "xiqu: onProgressUpdate() " + progressInfo.getScale());
            manager.updateProgress(progressInfo.getScale());
        }

        @Override
        public void onCanceled(String taskId) {
            Logger.i(TAG, "onCanceled(),task_id=" + taskId);
        }

        @Override
        public List<String> getTaskIdList() {
            return this.taskIdList;
        }

        @Override
        public void onCreated(DownloadTask task) {
            if (task == null) {
                return;
            }
            taskIdList.add(task.getId());
            Logger.i(TAG, "onCreated(),task_id=" + task.getId() + " created");
        }

        @Override
        public void onStatusChanged(String taskId, DownloadTask task, DownloadTask.DownloadStatus newStatus, DownloadTask.DownloadStatus oldStatus) {
            Logger.i(TAG, "onStatusChanged(),task_id=" + taskId + ",newStatus=" + newStatus.name() + ",oldStatus=" + oldStatus.name());
            // For non-H5 requests, every status change cancels the notification, right after any
            // 100% update; H5 requests keep it showing.
            if (newStatus == DownloadTask.DownloadStatus.FINISHED) {
                manager.updateProgress(100);
            }
            if (!formH5) {
                manager.cancelProgress();
            }
        }

        @Override
        public TaskType getTaskType() {
            return TaskType.download;
        }

        @Override
        public int getType() {
            return 1;
        }

        @Override
        public boolean isDisabled() {
            return false;
        }
    }
}
