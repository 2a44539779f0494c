/*
 * Fetches the book circle message list from ServerApi and returns the CircleGroupInfo as the task
 * result; nothing is cached and service exceptions propagate out of run.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.CircleGroupInfo;

import app.api.ServerApi;

/**
 *  书圈信息列表
 */
public class LoadBookCircleMessageListTask extends BaseRoboAsyncTask {

    @Inject
    ServerApi messageService;
    public LoadBookCircleMessageListTask(Context context) {
        super(context);
    }

    protected CircleGroupInfo loadMessageList() throws Exception {
        return messageService.getBookCircleMessages();
    }

    @Override
    protected Object run() throws Exception {
        return loadMessageList();
    }
}
