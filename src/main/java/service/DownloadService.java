/*
 * Schedules file downloads on the transfer service and runs them. createTask builds a TaskRequest
 * for ThreadPoolConfig.LOCATION, keyed by the MD5 of the URL and naming FileTask as the class to
 * run, with the URL, save path and expected size as parameters, and sends it through the caller's
 * DeviceCallback. FileTask reads those parameters back, streams the body into a .tmp file beside
 * the target while reporting percentage progress, and moves it into place only after the whole
 * body is written.
 */
package service;

import com.core.sdk.core.DeviceCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.concurrent.CancellationException;

import download.DownloadListener2;
import download.DownloadTask;
import download.ThreadPoolConfig;
import kit.Md5Util;
import kit.UrlParams;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import tasks.TaskRequest;

/**
 * Queues file downloads (fonts, images, apps) on the transfer service: a task per URL, whose id
 * is the MD5 of the URL and whose result is the saved file's path.
 */
public class DownloadService {

    public static void createTask(DeviceCallback sender, DownloadListener2 watcher, String url, String savePath) {
        // Size 0 means unknown, so progress relies on the server's length.
        createTask(sender, watcher, url, savePath, 0);
    }

    /**
     * @param size the expected length in bytes, used for the progress when the server gives none
     */
    public static void createTask(DeviceCallback sender, DownloadListener2 watcher, String url, String savePath, long size) {
        TaskRequest tr = new TaskRequest(ThreadPoolConfig.LOCATION);
        // The id depends on the URL only, so two requests for one URL share an id whatever their
        // save paths.
        tr.setTaskId(Md5Util.toMd5(url));
        tr.setTaskName(url);
        tr.setClazz(FileTask.class);
        HashMap<String, Serializable> params = new HashMap<>();
        params.put("url", url);
        params.put("save_path", savePath);
        // Boxed as a Long, which FileTask casts back.
        params.put("size", size);
        tr.setParams(params);
        tr.setMaxRetryCount(1);
        tr.setWatcher(watcher);
        sender.sendEvent(tr);
    }

    /**
     * Fetches the URL into a temporary file beside the target, then moves it into place.
     */
    public static class FileTask extends DownloadTask {

        private static final OkHttpClient client = new OkHttpClient();

        @Override
        protected Object doInBackground() throws Exception {
            String url = (String) getParams().get("url");
            String savePath = (String) getParams().get("save_path");
            long size = (Long) getParams().get("size");
            File target = new File(savePath);
            if (target.getParentFile() != null) target.getParentFile().mkdirs();
            // Until the rename, a failed or cancelled download leaves the target untouched.
            File tmp = new File(savePath + ".tmp");
            Request request = new Request.Builder().url(UrlParams.resolveUrl(url)).get().build();
            try (Response response = client.newCall(request).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new Exception("download failed, http " + response.code() + ", url=" + url);
                }
                // With neither a server length nor a size, total is 0 and progress stays at 0.
                long total = body.contentLength() > 0 ? body.contentLength() : size;
                long received = 0;
                int lastScale = -1;
                try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(tmp)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        // Checked between reads, so a cancel stops the copy within one 8 KB chunk.
                        if (getStatus() == DownloadStatus.CANCELED) throw new CancellationException(url);
                        out.write(buf, 0, n);
                        received += n;
                        // Progress goes out only when the whole percentage changes: of 1,000,000
                        // bytes, 8192 read gives 0 and 16384 gives 1.
                        int scale = total > 0 ? (int) (received * 100 / total) : 0;
                        if (scale != lastScale) {
                            lastScale = scale;
                            ProgressInfo pi = new ProgressInfo();
                            pi.setCurrent((int) received);
                            pi.setTotal((int) total);
                            pi.setScale(scale);
                            setProgress(pi);
                        }
                    }
                }
            }
            // The old file goes first because renameTo can fail onto an existing file.
            if (target.exists()) target.delete();
            if (!tmp.renameTo(target)) throw new Exception("cannot move " + tmp + " to " + target);
            return savePath;
        }
    }
}
