/*
 * Fetches welfare information from the injected ServerApi as the background result. Any exception
 * from the call propagates to the base task unchanged.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.WelfareInfo;
import app.api.ServerApi;

public class LoadWelfareDataTask extends BaseRoboAsyncTask {

    @Inject
    ServerApi configService;

    public LoadWelfareDataTask(Context context) {
        super(context);
    }

    @Override
    protected Object run() throws Exception {
        return loadWelfareData();
    }

    protected WelfareInfo loadWelfareData() throws Exception {
        return this.configService.loadWelfare();
    }

}
