package upload;

import java.util.Map;

import download.DownloadTask;
import download.TaskType;
import download.ThreadPoolConfig;

/**
 * The queue of uploads on the transfer service.
 */
public class UploadQueue {

    /**
     * Whether an upload is still waiting to run.
     */
    public boolean hasPending() {
        Map<String, DownloadTask> tasks = ThreadPoolConfig.getPollTaskMap(TaskType.upload);
        if (tasks == null) return false;
        for (DownloadTask task : tasks.values()) {
            if (task.getStatus() == DownloadTask.DownloadStatus.PENDING) return true;
        }
        return false;
    }
}
