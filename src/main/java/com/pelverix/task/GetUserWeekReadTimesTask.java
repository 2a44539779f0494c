/*
 * Fetches the user's weekly reading time as an ExchangeStatus from the injected ReaderApi. run()
 * delegates to loadWeekReadTimes(), which returns the server object without checks, so null and
 * exceptions reach the base task.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.ReaderApi;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.ExchangeStatus;

/**
 * <p><b>描述: <b>获取用户一周阅读时长</p>
 */
public class GetUserWeekReadTimesTask extends BaseRoboAsyncTask<ExchangeStatus>{


    @Inject
    ReaderApi weekReadService;

    public GetUserWeekReadTimesTask(Context context){
        super(context);
    }

    @Override
    protected ExchangeStatus run() throws Exception {
        return loadWeekReadTimes();
    }

    protected ExchangeStatus loadWeekReadTimes() throws Exception {
        return weekReadService.getUserWeekReadTimes();
    }

}
