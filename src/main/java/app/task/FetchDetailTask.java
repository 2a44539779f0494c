/*
 * Background task that loads one page of a single book's comments through CommentService. The tab
 * is read from the shared loader when the task runs, not when it is built, and getIndex lets the
 * caller match a result to the page it asked for.
 */
package app.task;

import android.content.Context;

import com.pelverix.base.BaseRoboAsyncTask;

import app.api.CommentService;
import loader.CommentLoader;
import types.AdBookItem;

/**
 * One page of a book's comments, of the loader's tab (hot or newest).
 */
public class FetchDetailTask extends BaseRoboAsyncTask {

    private final String bookId;

    private final CommentLoader loader;

    private final int index;

    public FetchDetailTask(Context context, String bookId, CommentLoader loader, int index) {
        super(context);
        this.bookId = bookId;
        this.loader = loader;
        this.index = index;
    }

    @Override
    protected Object run() throws Exception {
        // The hot flag is true only when the loader's tab equals AdBookItem.Hot's value; any other
        // tab value passes false.
        return new CommentService().getBookComments(bookId, index, loader.getTab() == AdBookItem.Hot.getValue());
    }

    public int getIndex() {
        return index;
    }
}
