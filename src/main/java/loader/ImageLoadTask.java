package loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ImageDownloadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads a picture for display: from its cache file when there, else downloaded into it first,
 * reporting progress. Decoding is subsampled as asked. Newer requests (higher priority) win when
 * several are waiting.
 */
public class ImageLoadTask extends BaseRoboAsyncTask<Object> {

    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>());

    private final String url;
    private final String path;
    private final Bundle param = new Bundle();
    private final Handler ui = new Handler(Looper.getMainLooper());
    private int imgWidth;
    private int imgHeight;
    private int inSampleSize = 1;
    private int priority;
    private volatile boolean running = true;

    public ImageLoadTask(String url, String path) {
        super(SupperApplication.getInstance(), EXECUTOR);
        this.url = url;
        this.path = path;
    }

    public Bundle getParam() {
        return param;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public void setBitmapInSampleSize(int inSampleSize) {
        this.inSampleSize = Math.max(1, inSampleSize);
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /** A task can be cancelled until it has finished. */
    public boolean isCanCancel() {
        return running;
    }

    @Override
    public FutureTask<Void> future() {
        future = new Prioritized(newTask(), priority);
        return future;
    }

    @Override
    protected Object run() throws Exception {
        File file = new File(path);
        if (!file.exists()) {
            ImageDownloadTask.download(url, file, new ImageDownloadTask.Progress() {
                @Override
                public void onProgress(final long current, final long total) {
                    ui.post(new Runnable() {
                        @Override
                        public void run() {
                            onProgressChanged(current, total);
                        }
                    });
                }
            });
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = inSampleSize;
        Bitmap bitmap; // read as a stream: decodeFile takes the file's descriptor, which the JVM host does not give
        try (InputStream in = new FileInputStream(file)) {
            bitmap = BitmapFactory.decodeStream(in, null, opts);
        }
        if (bitmap == null) {
            file.delete();
            throw new java.io.IOException("cannot decode " + url);
        }
        return bitmap;
    }

    @Override
    protected void onSuccess(Object data) throws Exception {
    }

    /** Bytes received of the picture so far; total is -1 when the server does not say. */
    protected void onProgressChanged(long current, long total) {
    }

    @Override
    protected void onFinally() throws RuntimeException {
        running = false;
        super.onFinally();
    }

    /** Queued tasks run highest priority first. */
    private static class Prioritized extends FutureTask<Void> implements Comparable<Prioritized> {
        private final int priority;

        Prioritized(Runnable task, int priority) {
            super(task, null);
            this.priority = priority;
        }

        @Override
        public int compareTo(Prioritized other) {
            return Integer.compare(other.priority, priority);
        }
    }
}
