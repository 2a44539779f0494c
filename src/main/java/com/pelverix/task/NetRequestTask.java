package com.pelverix.task;

import android.content.Context;

import app.api.ReaderApi;
import app.device.DeviceInfo;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import kit.NetworkUtil;

public class NetRequestTask extends BaseRoboAsyncTask
{
    @Inject
    ReaderApi bookService;

    @Override
    protected Object run() throws Exception
    {
        return doRequest();
    }

    private String target=null;

    public NetRequestTask(Context context,String target)
    {
        super(context);
        this.target=target;
    }

    /**
     * Fails fast when there is no network. Otherwise it returns sendValidCode's result for the
     * cached device id and the target.
     */
    protected Boolean doRequest() throws Exception
    {
        if(!NetworkUtil.isAvailable(this.getContext()))throw new Exception("网络不畅通");
        return bookService.sendValidCode(DeviceInfo.getCachedDeviceId(), target);
    }
}
