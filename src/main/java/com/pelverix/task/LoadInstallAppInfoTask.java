/*
 * Fetches the list of AppTask entries from ReaderApi's getAdApps and returns it as the task
 * result. isOpened is overridden to return false, and service exceptions propagate out of run.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.AppTask;

import app.api.ReaderApi;

import java.util.List;

/**
 * 加载安装列表信息任务
 */
public class LoadInstallAppInfoTask extends BaseRoboAsyncTask {

    @Inject
    ReaderApi appService;

    public LoadInstallAppInfoTask(Context context) {
        super(context);
    }


    protected List<AppTask> loadInstallAppInfo() throws Exception {
        return appService.getAdApps();
    }

    @Override
    protected boolean isOpened() {
        return false;
    }

    @Override
    protected Object run() throws Exception {
        return loadInstallAppInfo();
    }

}
