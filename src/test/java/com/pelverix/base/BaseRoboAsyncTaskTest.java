/*
 * Tests BaseRoboAsyncTask under Robolectric by logging each hook of a recording subclass, tagged
 * with whether it ran on the main looper's thread, and comparing the log with the expected order.
 * executeAndWait starts the task and then keeps draining the main looper until onFinally marks it
 * done, so that hooks posted there get to run. The cases cover one retry after a failure, giving
 * up after three failed runs, and a single task cancelled before its executor ran it.
 */
package com.pelverix.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.core.sdk.core.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BaseRoboAsyncTaskTest {

    /** Records each hook with the thread it ran on; run() fails while failures remain. */
    static class RecordingTask extends BaseRoboAsyncTask<String> {
        /**
         * Synchronized because run() adds from a background thread while the other hooks add from
         * the main thread.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        final Thread main = Looper.getMainLooper().getThread();
        /**
         * Each run() call uses up one; the rest decide whether the next attempt throws.
         */
        int failures;
        /**
         * Volatile because onFinally sets it while the polling loop in executeAndWait reads it.
         */
        volatile boolean done;

        RecordingTask(int failures) {
            super(RuntimeEnvironment.getApplication());
            this.failures = failures;
        }

        private void record(String hook) {
            calls.add(hook + (Thread.currentThread() == main ? "@main" : "@bg"));
        }

        @Override
        protected String run() throws Exception {
            record("run");
            // Post-decrement: with failures 1, the first call compares 1 > 0 and throws, leaving
            // 0, so the second call returns "ok".
            if (failures-- > 0) throw new IllegalStateException("down");
            return "ok";
        }

        @Override
        protected void onPreExecute() throws Exception {
            record("pre");
        }

        @Override
        protected void onSuccess(String s) throws Exception {
            record("success:" + s);
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            record("exception:" + e.getMessage());
        }

        @Override
        protected void onFinally() throws RuntimeException {
            record("finally");
            done = true;
        }

        void executeAndWait() throws InterruptedException {
            execute();
            // 500 rounds of 10 ms caps the wait near five seconds; if done never turns true, the
            // loop just ends and the assertion shows the partial log.
            for (int i = 0; i < 500 && !done; i++) {
                // Idling runs what was posted to the main looper, where the pre, success,
                // exception and finally hooks are expected to run.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
    }

    @Test
    public void successRunsWorkOffTheMainThreadAndHooksOnIt() throws Exception {
        RecordingTask task = new RecordingTask(1);
        task.executeAndWait();
        assertEquals("[pre@main, run@bg, run@bg, success:ok@main, finally@main]", task.calls.toString());
    }

    static class SingleTask extends RecordingTask {
        SingleTask() {
            super(0);
        }

        @Override
        public boolean isSingleTask() {
            return true;
        }
    }

    /** A single task cancelled before it ran leaves the next one of its class free to run. */
    @Test
    public void singleTaskCancelledBeforeItRanLetsTheNextRun() throws Exception {
        SingleTask cancelled = new SingleTask();
        // This executor drops the command, so run() never starts and the cancel below lands before
        // the task ran.
        cancelled.executor(command -> { }); // never runs it
        cancelled.execute();
        cancelled.cancel(false);
        SingleTask next = new SingleTask();
        // The full sequence from a second instance shows the cancelled one no longer holds its
        // class's single-task slot.
        next.executeAndWait();
        assertEquals("[pre@main, run@bg, success:ok@main, finally@main]", next.calls.toString());
    }

    @Test
    public void failureAfterAllRetriesReachesOnExceptionOnTheMainThread() throws Exception {
        // Three failures with three logged runs and then onException means the task stops retrying
        // after its third attempt.
        RecordingTask task = new RecordingTask(3);
        task.executeAndWait();
        assertEquals("[pre@main, run@bg, run@bg, run@bg, exception:down@main, finally@main]", task.calls.toString());
    }
}
