/*
 * An event carrying one task request to its target: task id and name, the DownloadTask subclass to
 * run, two flag words, a parameter map, a retry limit and the watcher for its reports. It is
 * filled through its setters and then sent, as DownloadService.createTask does, and the receiver
 * reads it back through the getters; values are held as given, with no checks.
 */
package tasks;

import com.core.sdk.core.Event;
import com.core.sdk.core.EventTarget;

import java.io.Serializable;
import java.util.HashMap;

import download.DownloadListener2;
import download.DownloadTask;

/**
 * Asks the transfer service (the listener at the target) to create and run a task of the given
 * class with the given parameters, and to report to the watcher.
 */
public class TaskRequest extends Event {

    private String taskId;
    private String taskName;
    private Class<? extends DownloadTask> clazz;
    private int operatorFlags;
    private int taskFlags;
    /**
     * Values must be Serializable; FileTask expects url and save_path as strings and size as a
     * Long.
     */
    private HashMap<String, Serializable> params;
    private int maxRetryCount;
    /**
     * Typed with a wildcard so a watcher of any result type fits.
     */
    private DownloadListener2<?> watcher;

    public TaskRequest(EventTarget target) {
        super(target);
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public Class<? extends DownloadTask> getClazz() {
        return clazz;
    }

    public void setClazz(Class<? extends DownloadTask> clazz) {
        this.clazz = clazz;
    }

    public int getOperatorFlags() {
        return operatorFlags;
    }

    public void setOperatorFlags(int operatorFlags) {
        this.operatorFlags = operatorFlags;
    }

    public int getTaskFlags() {
        return taskFlags;
    }

    public void setTaskFlags(int taskFlags) {
        this.taskFlags = taskFlags;
    }

    public HashMap<String, Serializable> getParams() {
        return params;
    }

    public void setParams(HashMap<String, Serializable> params) {
        this.params = params;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    public void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    public DownloadListener2<?> getWatcher() {
        return watcher;
    }

    public void setWatcher(DownloadListener2<?> watcher) {
        this.watcher = watcher;
    }
}
