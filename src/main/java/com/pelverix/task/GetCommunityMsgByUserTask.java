/*
 * Fetches the user's community message count from CommentService. run() returns the Integer from
 * loadMsgCount() unchanged, so a null from the service reaches the caller as null.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.CommentService;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;

/**
 * <p><b>描述: <b>获取广场消息数 </p>
 */
public class GetCommunityMsgByUserTask extends BaseRoboAsyncTask<Integer>{

    @Inject
    CommentService msgService;

    public GetCommunityMsgByUserTask(Context context){
        super(context);
    }

    @Override
    protected Integer run() throws Exception {
        return loadMsgCount();
    }

    protected Integer loadMsgCount() throws Exception {
        return msgService.getUserMsgCount();
    }

}
