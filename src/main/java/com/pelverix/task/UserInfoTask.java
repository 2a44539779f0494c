/*
 * Fetches a user's basic details by the id given at construction through the reader service.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.ReaderApi;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.UserBasicInfo;

import kit.StringUtil;

public class UserInfoTask extends BaseRoboAsyncTask
{
    @Inject
    ReaderApi userService;
    
    private String userId;
    
    public UserInfoTask(Context context, String userId)
    {
        super(context);
        this.userId = userId;
    }
    
    @Override
    protected Object run() throws Exception
    {
        return loadUserInfo();
    }
    
    protected UserBasicInfo loadUserInfo() throws Exception
    {
        // A null or empty id fails the task before any request is sent.
        if(StringUtil.isEmpty(userId)){
            throw new Exception("userId is null");
        }
        return userService.getUserDetail(userId);
    }
}
