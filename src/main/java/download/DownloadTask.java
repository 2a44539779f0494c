/*
 * A transfer task built by create from a TaskRequest through the request class's no-argument
 * constructor. run calls the subclass's doInBackground up to maxRetryCount + 1 times, then reports
 * one end to each enabled watcher: onCanceled, onError with the last exception, or onSuccess with
 * the result. Every status change goes through setStatus, which tells watchers the old and new
 * status. cancel only sets CANCELED, which run checks before starting, after each failed attempt
 * and at the end.
 */
package download;

import com.core.sdk.core.Logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;

import tasks.TaskRequest;

/**
 * A transfer task (download or upload) made from a TaskRequest and run on the transfer pool. It
 * tells its watchers of its creation, progress, status changes and end.
 */
public abstract class DownloadTask implements Runnable {

    /**
     * FINISHED, ERROR_STOPED and CANCELED are the end states isDone checks; a task starts as
     * PENDING.
     */
    public enum DownloadStatus {
        PENDING, RUNNING, FINISHED, ERROR_STOPED, CANCELED
    }

    /**
     * The progress snapshot handed to watchers; setProgress fills in taskId and taskType when the
     * subclass leaves them null.
     */
    public static class ProgressInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        private String taskId;
        private TaskType taskType;
        private int current;
        private int total;
        private int scale;
        private String logMsg;

        public String getTaskId() {
            return taskId;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        public TaskType getTaskType() {
            return taskType;
        }

        public void setTaskType(TaskType taskType) {
            this.taskType = taskType;
        }

        public int getCurrent() {
            return current;
        }

        public void setCurrent(int current) {
            this.current = current;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getScale() {
            return scale;
        }

        public void setScale(int scale) {
            this.scale = scale;
        }

        public String getLogMsg() {
            return logMsg;
        }

        public void setLogMsg(String logMsg) {
            this.logMsg = logMsg;
        }
    }

    protected final String tag = getClass().getSimpleName();

    private String id;
    private String name;
    private HashMap<String, Serializable> params;
    private int maxRetryCount;
    /**
     * Volatile so the pool thread sees a cancel() made on another thread; writes go through
     * setStatus under the task's lock.
     */
    private volatile DownloadStatus status = DownloadStatus.PENDING;
    private volatile ProgressInfo progress;
    /**
     * A copy-on-write list, so a watcher added or removed while notifications iterate does not
     * disturb the loop in progress.
     */
    private final List<DownloadListener2> watchers = new CopyOnWriteArrayList<>();

    /**
     * Makes the task the request names, with its id, name, parameters, retries and watcher, and
     * tells the watcher it was created.
     */
    public static DownloadTask create(TaskRequest request) throws Exception {
        // Reflection throws for an abstract class or one without an accessible no-argument
        // constructor, and create passes the exception on to its caller.
        DownloadTask task = request.getClazz().getDeclaredConstructor().newInstance();
        task.id = request.getTaskId();
        task.name = request.getTaskName();
        task.params = request.getParams();
        // A negative retry count becomes 0, so run makes at least one attempt.
        task.maxRetryCount = Math.max(0, request.getMaxRetryCount());
        if (request.getWatcher() != null) task.addWatcher(request.getWatcher());
        return task;
    }

    protected abstract Object doInBackground() throws Exception;

    /**
     * What the task works on, for lists of tasks.
     */
    public Object getExtraInfo() {
        return null;
    }

    public TaskType getTaskType() {
        return TaskType.download;
    }

    /**
     * Adds a watcher and tells it of this task.
     */
    public void addWatcher(DownloadListener2 watcher) {
        // An equal watcher already present is ignored, so it is never told twice of creation.
        if (watcher == null || watchers.contains(watcher)) return;
        watchers.add(watcher);
        // A disabled watcher is still kept in the list, but it is not told of creation.
        if (!watcher.isDisabled()) watcher.onCreated(this);
    }

    public void removeWatcher(DownloadListener2 watcher) {
        watchers.remove(watcher);
    }

    /**
     * Runs doInBackground, again after a failure up to the retry count, and reports the end.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        // setStatus refuses RUNNING after CANCELED, so a task canceled before it started keeps
        // that status and only reports onCanceled.
        setStatus(DownloadStatus.RUNNING);
        if (status == DownloadStatus.CANCELED) {
            for (DownloadListener2 w : watchers) if (!w.isDisabled()) w.onCanceled(id);
            return;
        }
        Exception error = null;
        Object result = null;
        // maxRetryCount 2 allows up to three calls; the first success ends the loop.
        for (int attempt = 0; attempt <= maxRetryCount; attempt++) {
            try {
                result = doInBackground();
                // Clears the exception an earlier failed attempt left, so a success after a retry
                // reports onSuccess.
                error = null;
                break;
            } catch (Exception e) {
                error = e;
                // Cancellation stops retrying at once; any other failure is logged and tried again
                // while attempts remain.
                if (status == DownloadStatus.CANCELED || e instanceof CancellationException) break;
                Logger.e(tag, "task " + id + " failed, attempt " + attempt, e);
            }
        }
        // Cancellation takes precedence: a task canceled mid-run reports onCanceled even if
        // doInBackground threw or returned. setStatus does nothing when the status is already
        // CANCELED.
        if (status == DownloadStatus.CANCELED || error instanceof CancellationException) {
            setStatus(DownloadStatus.CANCELED);
            for (DownloadListener2 w : watchers) if (!w.isDisabled()) w.onCanceled(id);
        } else if (error != null) {
            setStatus(DownloadStatus.ERROR_STOPED);
            for (DownloadListener2 w : watchers) if (!w.isDisabled()) w.onError(id, error);
        } else {
            setStatus(DownloadStatus.FINISHED);
            for (DownloadListener2 w : watchers) if (!w.isDisabled()) w.onSuccess(id, result);
        }
    }

    /**
     * Asks the task to stop; a running task stops at its next check of getStatus().
     */
    public void cancel() {
        // Only changes the status; doInBackground must poll getStatus() to stop early. Watchers
        // hear onStatusChanged now and onCanceled when run reaches its end.
        setStatus(DownloadStatus.CANCELED);
    }

    public boolean isDone() {
        return status == DownloadStatus.FINISHED || status == DownloadStatus.ERROR_STOPED || status == DownloadStatus.CANCELED;
    }

    protected void setStatus(DownloadStatus newStatus) {
        DownloadStatus old;
        // The read and write of status happen under one lock, so two threads cannot both record
        // the same change; watchers are told outside the lock.
        synchronized (this) {
            old = status;
            // Setting the current status again is a no-op, and CANCELED never returns to RUNNING;
            // every other change is applied.
            if (old == newStatus || (old == DownloadStatus.CANCELED && newStatus == DownloadStatus.RUNNING)) return;
            status = newStatus;
        }
        for (DownloadListener2 w : watchers) if (!w.isDisabled()) w.onStatusChanged(id, this, newStatus, old);
    }

    protected void setProgress(ProgressInfo progressInfo) {
        // Fills the defaults into the caller's own object before storing it as the latest
        // progress.
        if (progressInfo.getTaskId() == null) progressInfo.setTaskId(id);
        if (progressInfo.getTaskType() == null) progressInfo.setTaskType(getTaskType());
        progress = progressInfo;
        for (DownloadListener2 w : watchers) if (!w.isDisabled()) w.onProgressUpdate(id, progressInfo);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public HashMap<String, Serializable> getParams() {
        return params;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    public ProgressInfo getProgress() {
        return progress;
    }
}
