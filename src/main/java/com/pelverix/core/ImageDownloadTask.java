/*
 * Fetches one image over HTTP into a file, using a single shared OkHttpClient. run skips the fetch
 * when the target file already exists, logs any failure, and counts the latch down in every case.
 * That means a caller waiting on a latch sized to its batch of tasks is released even when
 * downloads fail. download writes to a sibling .tmp file and renames it over the target only after
 * the whole body has been read. It can also be called directly with a progress callback.
 */
package com.pelverix.core;

import com.core.sdk.core.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

import kit.UrlParams;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Downloads one image to a file, then counts the latch down, whether or not it worked. */
public class ImageDownloadTask implements Runnable {

    /** Reports bytes read so far and the total (-1 when unknown). */
    public interface Progress {
        void onProgress(long current, long total);
    }

    /**
     * One client serves all downloads, so OkHttp's connection pool is shared across images.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String url;
    private final String savePath;
    private final CountDownLatch latch;

    public ImageDownloadTask(String url, String savePath, CountDownLatch latch) {
        this.url = url;
        this.savePath = savePath;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            File out = new File(savePath);
            // An existing file counts as done; its size and content are not checked.
            if (!out.exists()) {
                download(url, out, null);
            }
        } catch (Exception e) {
            Logger.e("ImageDownloadTask", "download failed: " + url, e);
        } finally {
            // This sits in finally, so an exception thrown by download still releases whoever
            // waits on the latch.
            if (latch != null) {
                latch.countDown();
            }
        }
    }

    /**
     * Fetches url (resolved against the configured server) into out, through a temporary file so
     * that a broken download leaves no partial image behind.
     */
    public static void download(String url, File out, Progress progress) throws Exception {
        Request request = new Request.Builder().url(UrlParams.resolveUrl(url)).build();
        // execute blocks until the response headers arrive, so download must run off Android's
        // main thread, where network calls are refused.
        Response response = CLIENT.newCall(request).execute();
        try {
            // A non-success status or a missing body throws, and the outer finally still closes
            // the response.
            if (!response.isSuccessful() || response.body() == null) {
                throw new java.io.IOException("HTTP " + response.code() + " for " + url);
            }
            File parent = out.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            File tmp = new File(out.getPath() + ".tmp");
            // contentLength is -1 when the server sends no length, and that value is passed on as
            // the total.
            long total = response.body().contentLength();
            InputStream in = response.body().byteStream();
            OutputStream os = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[8192];
                long done = 0;
                int n;
                // read returns -1 at the end of the stream, which this test also treats as the
                // end.
                while ((n = in.read(buf)) > 0) {
                    os.write(buf, 0, n);
                    done += n;
                    if (progress != null) {
                        progress.onProgress(done, total);
                    }
                }
            } finally {
                os.close();
            }
            // If the rename fails, the .tmp file stays on disk and an IOException is thrown.
            if (!tmp.renameTo(out)) {
                throw new java.io.IOException("cannot write " + out);
            }
        } finally {
            // Closing the response releases its connection on success and on failure alike.
            response.close();
        }
    }
}
