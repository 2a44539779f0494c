/*
 * Background task that fetches the app widget configuration, returned as RankAdData, through the
 * injected ReaderApi. run simply delegates to loadWidgetData, and any exception from the API
 * passes straight out.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;

import ad.model.RankAdData;
import app.api.ReaderApi;

public class AppWidgetDataReadyTask extends BaseRoboAsyncTask {
    @Inject
    ReaderApi userService;

    @Override
    protected Object run() throws Exception {
        return this.loadWidgetData();
    }

    public AppWidgetDataReadyTask(Context context) {
        super(context);
    }

    protected RankAdData loadWidgetData() throws Exception {
        return userService.getAppWidgetConfig();
    }

    @Override
    protected boolean isOpened() {
        return false;
    }
}
