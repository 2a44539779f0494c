/*
 * Background task that loads one page of seek-book posts through CommentService. The hot flag
 * comes from the shared loader's tab at run time, and getIndex reports the page so results can be
 * matched.
 */
package app.task;

import android.content.Context;

import com.pelverix.base.BaseRoboAsyncTask;

import app.api.CommentService;
import loader.CommentLoader;
import types.EventRecord;

/**
 * One page of the seek-book posts, of the loader's tab (hot or all).
 */
public class FetchSectionTask extends BaseRoboAsyncTask {

    private final int index;

    private final CommentLoader loader;

    public FetchSectionTask(Context context, int index, CommentLoader loader) {
        super(context);
        this.index = index;
        this.loader = loader;
    }

    @Override
    protected Object run() throws Exception {
        // Only a tab equal to EventRecord.Hot's value asks for hot posts; any other value passes
        // false.
        return new CommentService().getPosts(index, loader.getTab() == EventRecord.Hot.getValue());
    }

    public int getIndex() {
        return index;
    }
}
