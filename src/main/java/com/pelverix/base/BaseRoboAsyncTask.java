package com.pelverix.base;

import android.content.Context;
import android.os.Handler;

import com.core.sdk.core.Logger;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import roboguice.util.RoboAsyncTask;
import roboguice.util.RoboContext;

/**
 * Base of the app's background tasks. The constructor injects the task's @Inject fields;
 * execute() runs call() on the task executor, and onPreExecute, onSuccess, onException and
 * onFinally on the UI thread. call() runs run() and runs it again after a failure, up to
 * getRetryCount() more times.
 */
public abstract class BaseRoboAsyncTask<T> extends RoboAsyncTask<T> {

    private static final Set<Class<?>> runningSingleTasks = ConcurrentHashMap.newKeySet();

    protected final String tag = getClass().getSimpleName();

    private final AtomicBoolean started = new AtomicBoolean();
    private final AtomicBoolean released = new AtomicBoolean(true);

    private void releaseSingleTask() {
        if (released.compareAndSet(false, true)) runningSingleTasks.remove(getClass());
    }

    /**
     * RoboGuice injects only through a RoboContext or the application; callers also hand in plain
     * activities and base contexts, for which their application serves.
     */
    private static Context injectable(Context context) {
        return context == null || context instanceof RoboContext ? context : context.getApplicationContext();
    }

    protected BaseRoboAsyncTask(Context context) {
        super(injectable(context));
    }

    protected BaseRoboAsyncTask(Context context, Handler handler) {
        super(injectable(context), handler);
    }

    protected BaseRoboAsyncTask(Context context, Handler handler, Executor executor) {
        super(injectable(context), handler, executor);
    }

    protected BaseRoboAsyncTask(Context context, Executor executor) {
        super(injectable(context), executor);
    }

    /** The task's work, off the UI thread; its result goes to onSuccess. */
    protected T run() throws Exception {
        return null;
    }

    @Override
    public T call() throws Exception {
        for (int attempt = 0; ; attempt++) {
            try {
                return run();
            } catch (Exception e) {
                if (attempt >= getRetryCount()) throw e;
            }
        }
    }

    /** How many more times run() is tried after it fails. */
    protected int getRetryCount() {
        return 2;
    }

    /** Whether this task's failures are written to the log. */
    protected boolean isOpened() {
        return true;
    }

    /** When true, execute() does nothing while another task of the same class is running. */
    public boolean isSingleTask() {
        return false;
    }

    @Override
    public void execute() {
        if (isSingleTask()) {
            if (!runningSingleTasks.add(getClass())) return;
            started.set(false);
            released.set(false);
        }
        try {
            super.execute();
        } catch (RuntimeException e) {
            releaseSingleTask();
            throw e;
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        boolean cancelled = super.cancel(mayInterruptIfRunning);
        if (cancelled && !started.get()) releaseSingleTask();
        return cancelled;
    }

    private ResultCallback<T> resultHandler;

    /** Hands this task's pre-execute, result, failure and end to handler too. */
    public BaseRoboAsyncTask<T> setTaskResultTempHandler(ResultCallback<T> handler) {
        this.resultHandler = handler;
        return this;
    }

    @Override
    protected void onPreExecute() throws Exception {
        if (resultHandler != null) resultHandler.onPreExecute();
    }

    @Override
    protected void onSuccess(T t) throws Exception {
        if (resultHandler != null) resultHandler.onSuccess(t);
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        if (isOpened()) Logger.e(getClass().getSimpleName(), getErrorMessage(e), e);
        if (resultHandler != null) resultHandler.onException(e);
    }

    @Override
    protected void onFinally() throws RuntimeException {
        if (resultHandler != null) resultHandler.onFinally();
    }

    @Override
    protected Runnable newTask() {
        final Runnable task = super.newTask();
        return new Runnable() {
            @Override
            public void run() {
                started.set(true);
                try {
                    task.run();
                } finally {
                    releaseSingleTask();
                }
            }
        };
    }

    public static String getErrorMessage(Throwable e) {
        if (e == null) return "";
        return e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
    }
}
