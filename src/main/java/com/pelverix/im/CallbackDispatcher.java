/*
 * Moves work onto the thread of the given Android Handler. post forwards a Runnable to
 * handler.post, and dispatch wraps a callback and its result in a CallbackTask whose run calls
 * onSuccess on that thread.
 */
package com.pelverix.im;

import android.os.Handler;

import java.util.concurrent.Executor;

public class CallbackDispatcher {

    private final Executor executor;

    public CallbackDispatcher(final Handler handler) {
        executor = new Executor() {

            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }

        };
    }

    public void post(Runnable task) {
        executor.execute(task);
    }

    /**
     * Returns at once; the callback runs later on the Handler's thread, not inside this call.
     */
    public <T> void dispatch(ResultCallback<T> callback, T result) {
        executor.execute(new CallbackTask<T>(callback, result));
    }

    private class CallbackTask<T> implements Runnable {

        private ResultCallback<T> callback;
        private T result;
        private Exception error;

        public CallbackTask(ResultCallback<T> callback, T result) {
            this.callback = callback;
            this.result = result;
        }

        @Override
        public void run() {
            if (error != null) {
                callback.onError(error);
            } else {
                callback.onSuccess(result);
            }
        }
    }
}
