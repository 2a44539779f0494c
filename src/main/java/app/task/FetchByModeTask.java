package app.task;

import android.content.Context;

import com.pelverix.base.BaseRoboAsyncTask;

import app.api.CommentService;

/**
 * One page of the user's own comments (kind 0) or replies (kind 1).
 */
public class FetchByModeTask extends BaseRoboAsyncTask {

    private final int kind;

    private final int page;

    public FetchByModeTask(Context context, int kind, int page) {
        super(context);
        this.kind = kind;
        this.page = page;
    }

    @Override
    protected Object run() throws Exception {
        return new CommentService().getMyComments(kind, page);
    }

    /**
     * The page asked for.
     */
    public int getMode() {
        return page;
    }
}
