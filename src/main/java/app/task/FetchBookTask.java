package app.task;

import android.content.Context;

import com.pelverix.base.BaseRoboAsyncTask;

import app.api.CommentService;

/**
 * One page of the good comments of all books.
 */
public class FetchBookTask extends BaseRoboAsyncTask {

    private final int page;

    public FetchBookTask(Context context, int page) {
        super(context);
        this.page = page;
    }

    @Override
    protected Object run() throws Exception {
        return new CommentService().getBookComments(null, page, true);
    }

    /**
     * The page asked for.
     */
    public int getType() {
        return page;
    }
}
