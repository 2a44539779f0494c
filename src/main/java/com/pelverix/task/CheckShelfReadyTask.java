/*
 * Background task that asks a new ReaderApi whether subscription is free and keeps the answer in
 * ready, so getReady reports false until load has finished.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.ReaderApi;
import com.pelverix.base.BaseRoboAsyncTask;

public class CheckShelfReadyTask extends BaseRoboAsyncTask {

    private boolean ready = false;

    public boolean getReady() {
        return ready;
    }

    protected CheckShelfReadyTask(Context context) {
        super(context);
    }

    protected Boolean load() throws Exception {
        ReaderApi readerApi = new ReaderApi();
        ready = readerApi.isSubscribeFree();
        return ready;
    }

    @Override
    protected Object run() throws Exception {
        return this.load();
    }
}
