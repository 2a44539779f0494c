/*
 * Fetches the global banner configuration for the given entry point through the ServerApi
 * singleton and returns it as the task result.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.ServerApi;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.BannerConfig;
import com.pelverix.model.EntryPoint;

public class BookDetailTask2 extends BaseRoboAsyncTask {

    private EntryPoint request;

    @Override
    protected Object run() throws Exception {
        return loadBookDetail();
    }

    public BookDetailTask2(Context context, EntryPoint request) {
        super(context);
        this.request = request;
    }

    protected BannerConfig loadBookDetail() throws Exception {
        return ServerApi.getInstance().loadGlobalBanner(request);
    }
}
