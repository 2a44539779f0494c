/*
 * Fetches the current join state from the injected CircleApi; run() delegates to getJoinInfo, so
 * the task's result is that CircleJoinState.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.CircleApi;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import app.response.CircleJoinState;

public class UserIsJoinedTask extends BaseRoboAsyncTask {
    public UserIsJoinedTask(Context context) {
        super(context);
    }

    @Inject
    CircleApi joinService;

    @Override
    protected Object run() throws Exception {
        return getJoinInfo();
    }

    /**
     * Returns whatever getJoinState() returns, with no local checks or caching.
     */
    protected CircleJoinState getJoinInfo() throws Exception {
        return joinService.getJoinState();
    }
}
