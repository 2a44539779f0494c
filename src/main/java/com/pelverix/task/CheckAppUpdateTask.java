/*
 * Asks BookStoreApi for update information for the installed version, passing the version code as
 * a string. When no network is available it throws at once instead of attempting the request.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.AppUpdate;

import app.api.BookStoreApi;
import app.device.DeviceInfo;
import kit.NetworkUtil;

public class CheckAppUpdateTask extends BaseRoboAsyncTask {
    @Inject
    BookStoreApi bookService;

    @Override
    protected Object run() throws Exception {
        return this.checkUpdate();
    }

    public CheckAppUpdateTask(Context context) {
        super(context);
    }

    protected AppUpdate checkUpdate() throws Exception {
        if (!NetworkUtil.isAvailable(getContext())) {
            throw new Exception("网络不畅通");
        }
        return bookService.getAppUpdate(DeviceInfo.getVersionCode() + "");
    }
}
