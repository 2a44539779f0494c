/*
 * Calls the server's receivePacket with the int id given at construction and returns its
 * RedPacketResponse.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.ServerApi;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.RedPacketResponse;

public class CatalogDetailTask extends BaseRoboAsyncTask<RedPacketResponse>
{
    @Inject
    ServerApi service;
    
    /**
     * Passed unchanged to the service; there is no range check, so 0 or negative values go through
     * as they are.
     */
    int id;
    
    public CatalogDetailTask(Context context, int id)
    {
        super(context);
        this.id=id;
    }
    
    @Override
    protected RedPacketResponse run() throws Exception
    {
        return loadDetail();
    }
    
    protected RedPacketResponse loadDetail() throws Exception
    {
        return service.receivePacket(id);
    }
}
