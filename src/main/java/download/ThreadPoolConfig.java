package download;

import android.content.Context;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.DeviceCallback;
import com.core.sdk.core.Event;
import com.core.sdk.core.EventListener;
import com.core.sdk.core.EventTarget;
import com.core.sdk.core.Logger;

import java.util.EnumMap;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import tasks.TaskRequest;

/**
 * The app's worker pool and its transfer service: TaskRequests sent to LOCATION become
 * DownloadTasks run on the pool, kept by id per TaskType while they run, and followed by the
 * watchers of their type.
 */
public class ThreadPoolConfig implements EventListener {

    /** Where transfer requests are sent. */
    public static final EventTarget LOCATION = new EventTarget(ThreadPoolConfig.class.getName());

    private static final ThreadPoolConfig INSTANCE = new ThreadPoolConfig();
    private static final int CORE = Math.max(2, Runtime.getRuntime().availableProcessors());
    private static final ExecutorService POOL = new ThreadPoolExecutor(CORE, CORE * 2, 60, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    private static final Map<TaskType, ConcurrentHashMap<String, DownloadTask>> TASKS =
            new EnumMap<TaskType, ConcurrentHashMap<String, DownloadTask>>(TaskType.class);
    private static final Set<DownloadTask> CLAIMED =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<DownloadTask, Boolean>()));
    private static final List<DownloadListener2> WATCHERS = new CopyOnWriteArrayList<DownloadListener2>();

    static {
        for (TaskType t : TaskType.values()) TASKS.put(t, new ConcurrentHashMap<String, DownloadTask>());
    }

    private Context context;

    public static ThreadPoolConfig getInstance() {
        return INSTANCE;
    }

    public static int getCorePoolSize() {
        return CORE;
    }

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }

    public static Future<?> submit(Runnable runnable) {
        return POOL.submit(runnable);
    }

    public ThreadPoolConfig init(Context context) {
        this.context = context;
        return this;
    }

    /** Starts taking transfer requests (the application delivers them). */
    public ThreadPoolConfig start() {
        if (context instanceof BaseApplication) ((BaseApplication) context).registerTtListener(this);
        return this;
    }

    /** The running tasks of the type, by id. */
    public static ConcurrentHashMap<String, DownloadTask> getPollTaskMap(TaskType type) {
        return TASKS.get(type);
    }

    /** True while a task with the id runs, of any type. */
    public static boolean isExistsFromPollTaskMap(String taskId) {
        if (taskId == null) return false;
        for (ConcurrentHashMap<String, DownloadTask> m : TASKS.values()) {
            if (m.containsKey(taskId)) return true;
        }
        return false;
    }

    /** Follows the running and later tasks of the watcher's type until removeWatcher. */
    public static void addWatcher(DeviceCallback owner, DownloadListener2 watcher) {
        if (watcher == null || WATCHERS.contains(watcher)) return;
        WATCHERS.add(watcher);
        TaskType type = watcher.getTaskType() == null ? TaskType.download : watcher.getTaskType();
        for (DownloadTask t : TASKS.get(type).values()) t.addWatcher(watcher);
    }

    public static void removeWatcher(DownloadListener2 watcher) {
        WATCHERS.remove(watcher);
        for (ConcurrentHashMap<String, DownloadTask> m : TASKS.values()) {
            for (DownloadTask t : m.values()) t.removeWatcher(watcher);
        }
    }

    @Override
    public void executeEvent(Event e) {
        if (e instanceof TaskRequest) start((TaskRequest) e);
    }

    /** Runs the request's task, or joins its watcher to the task of that id already running. */
    private void start(TaskRequest request) {
        final DownloadTask task;
        try {
            task = DownloadTask.create(request);
        } catch (Exception ex) {
            Logger.e("ThreadPoolConfig", "cannot create task " + request.getTaskId() + ": " + ex);
            return;
        }
        final ConcurrentHashMap<String, DownloadTask> running = TASKS.get(task.getTaskType());
        DownloadTask old = running.putIfAbsent(task.getId(), task);
        if (old != null) {
            if (request.getWatcher() != null) old.addWatcher(request.getWatcher());
            return;
        }
        for (DownloadListener2 w : WATCHERS) {
            if ((w.getTaskType() == null ? TaskType.download : w.getTaskType()) == task.getTaskType()) task.addWatcher(w);
        }
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                runNow(task);
            }
        });
    }

    /**
     * Runs the task on this thread unless it ran or runs elsewhere already (the pool and an early
     * start such as TuWenUploadUtil.upload() both call this); true when it ran here.
     */
    public static boolean runNow(DownloadTask task) {
        if (!CLAIMED.add(task)) return false;
        try {
            task.run();
        } finally {
            TASKS.get(task.getTaskType()).remove(task.getId(), task);
        }
        return true;
    }
}
