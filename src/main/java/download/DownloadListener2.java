package download;

import java.util.List;

/**
 * Follows transfer tasks: their creation, progress, status changes and end. T is the type of a
 * task's result.
 */
public interface DownloadListener2<T> {

    void onCreated(DownloadTask task);

    /**
     * The ids of the tasks this watcher has seen created.
     */
    List<String> getTaskIdList();

    void onProgressUpdate(String taskId, DownloadTask.ProgressInfo progressInfo);

    void onSuccess(String taskId, T result);

    void onError(String taskId, Throwable e);

    void onStatusChanged(String taskId, DownloadTask task, DownloadTask.DownloadStatus newStatus, DownloadTask.DownloadStatus oldStatus);

    void onCanceled(String taskId);

    /**
     * The kind of tasks this watcher follows.
     */
    TaskType getTaskType();

    int getType();

    /**
     * A disabled watcher is told nothing.
     */
    boolean isDisabled();
}
