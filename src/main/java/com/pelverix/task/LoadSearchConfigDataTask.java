/*
 * Fetches a HomeCardList through ReaderApi's getRichConfig and returns it as the typed task
 * result; nothing is cached, and service exceptions propagate out of run.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.HomeCardList;

import app.api.ReaderApi;

/**
 * 加载搜索配置数据
 */
public class LoadSearchConfigDataTask extends BaseRoboAsyncTask<HomeCardList> {

    @Inject
    ReaderApi service;

    public LoadSearchConfigDataTask(Context context) {
        super(context);
    }

    protected HomeCardList loadSearchConfig() throws Exception {
        return service.getRichConfig();
    }

    @Override
    protected HomeCardList run() throws Exception {
        return loadSearchConfig();
    }

}
