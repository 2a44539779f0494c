package com.pelverix.util;

import java.util.Map;

import download.DownloadTask;
import download.TaskType;
import download.ThreadPoolConfig;

/** Starts the uploads (pictures and text) waiting on the transfer service. */
public class TuWenUploadUtil {

    /** True while an upload runs. */
    public static boolean isUploading() {
        Map<String, DownloadTask> tasks = ThreadPoolConfig.getPollTaskMap(TaskType.upload);
        if (tasks == null) return false;
        for (DownloadTask task : tasks.values()) {
            if (task.getStatus() == DownloadTask.DownloadStatus.RUNNING) return true;
        }
        return false;
    }

    /** Runs the waiting uploads now, one after the other, on the calling thread. */
    public static void upload() {
        Map<String, DownloadTask> tasks = ThreadPoolConfig.getPollTaskMap(TaskType.upload);
        if (tasks == null) return;
        for (DownloadTask task : tasks.values()) {
            if (task.getStatus() == DownloadTask.DownloadStatus.PENDING) ThreadPoolConfig.runNow(task);
        }
    }
}
