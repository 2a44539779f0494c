/*
 * Fetches the activity configuration from ReaderApi as a HomeItem and returns it as the task
 * result. isOpened is overridden to return false, and service exceptions propagate out of run.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.HomeItem;

import app.api.ReaderApi;

/**
 *  读取充值活动相关数据
 */
public class LoadRechargeHuoDongTask extends BaseRoboAsyncTask {

    @Inject
    ReaderApi service;

    public LoadRechargeHuoDongTask(Context context) {
        super(context);
    }

    protected HomeItem loadRechargeActivity() throws Exception {
        return service.getActivityConfig();
    }

    @Override
    protected boolean isOpened() {
        return false;
    }

    @Override
    protected Object run() throws Exception {
        return loadRechargeActivity();
    }

}
