/*
 * Fetches the current user's sign-in details wrapped in ApiResult. A missing user or an empty user
 * id fails the task with AuthException instead of returning null. getUserId exposes the id read by
 * the last run, which may be empty if that check failed.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import app.stat.ApiResult;
import com.pelverix.model.SignInfo;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

import app.api.ReaderApi;
import kit.StringUtil;
import exception.AuthException;

/**
 *  加载签到本周信息
 */
public class LoadPunchWeekInfoTask extends BaseRoboAsyncTask {

    @Inject
    ReaderApi service;

    public LoadPunchWeekInfoTask(Context context) {
        super(context);
    }

    private String userId;

    protected ApiResult<SignInfo> loadPunchWeekInfo() throws Exception {
        User user= UserManager.getCurrentUser();
        if(user==null){
            throw new AuthException("Not logged in.");
        }
        userId=user.getUserID();
        if(StringUtil.isEmpty(userId)){
            throw new AuthException("User id is null.");
        }
        return service.getSignDetails(userId);
    }

    @Override
    protected Object run() throws Exception {
        return loadPunchWeekInfo();
    }

    public String getUserId() {
        return userId;
    }
}
