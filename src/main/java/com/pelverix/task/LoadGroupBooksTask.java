/*
 * Background task that loads the ChannelItem3 list for one group ID through the injected
 * CommentService and returns it unchanged as the task result.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.CommentService;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.ChannelItem3;

import java.util.List;

public class LoadGroupBooksTask extends BaseRoboAsyncTask {

    @Inject
    CommentService bookService;

    /**
     * Set at construction and passed straight to getChannelItems.
     */
    private int groupId;


    public LoadGroupBooksTask(Context context, int groupId) {
        super(context);
        this.groupId = groupId;
    }

    protected List<ChannelItem3> load() throws Exception {
        return bookService.getChannelItems(this.groupId);
    }

    @Override
    protected Object run() throws Exception {
        return this.load();
    }

}
