package handler;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A background job with its answer on the main thread: execute() runs onPreExecute() on the
 * caller's thread, doInBackground() on a worker, then onSuccess(result) or onException(e), and
 * onFinally(), on the main thread.
 */
public abstract class AppHandler<T> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    /** The main-thread handler that jobs and screens post their UI work to. */
    public static Handler getTaskHandler() {
        return MAIN;
    }

    protected abstract T doInBackground() throws Exception;

    protected void onPreExecute() throws Exception {
    }

    protected void onSuccess(T result) {
    }

    protected void onException(Exception e) throws RuntimeException {
        e.printStackTrace();
    }

    protected void onFinally() throws RuntimeException {
    }

    public void execute() {
        try {
            onPreExecute();
        } catch (Exception e) {
            deliver(null, e);
            return;
        }
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Exception error = null;
                try {
                    result = doInBackground();
                } catch (Exception e) {
                    error = e;
                }
                deliver(result, error);
            }
        });
    }

    private void deliver(final T result, final Exception error) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (error != null) {
                        onException(error);
                    } else {
                        onSuccess(result);
                    }
                } finally {
                    onFinally();
                }
            }
        });
    }
}
