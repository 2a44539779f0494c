/*
 * Background task that sends the post text to CommentService.addPost and returns whatever that
 * call yields.
 */
package app.task;

import android.content.Context;

import com.pelverix.base.BaseRoboAsyncTask;

import app.api.CommentService;

/**
 * Publishes a seek-book post; true when it was accepted.
 */
public class PostFeedbackTask extends BaseRoboAsyncTask {

    private final String text;

    public PostFeedbackTask(Context context, String text) {
        super(context);
        this.text = text;
    }

    @Override
    protected Object run() throws Exception {
        return new CommentService().addPost(text);
    }

    /**
     * Zero retries, so a failed publish is attempted only once.
     */
    @Override
    protected int getRetryCount() {
        return 0;
    }
}
