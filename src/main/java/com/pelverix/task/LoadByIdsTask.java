/*
 * Asks the server to remove the listed member ids from the circle identified by key, and returns
 * the server's ResultResponse.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.ServerApi;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.ResultResponse;

import java.util.List;

public class LoadByIdsTask extends BaseRoboAsyncTask
{
    @Inject
    ServerApi service;
    
    private String key;
    
    private List<String> ids;
    
    public LoadByIdsTask(Context context, String key, List<String> ids)
    {
        super(context);
        this.key = key;
        this.ids = ids;
    }
    
    @Override
    protected Object run() throws Exception
    {
        return loadResult();
    }
    
    protected ResultResponse loadResult() throws Exception
    {
        // The key and the list are passed as given; an empty or null list is not checked here, so
        // the server decides what happens.
        return service.removeCircleMembers(key, ids);
    }
    
}
