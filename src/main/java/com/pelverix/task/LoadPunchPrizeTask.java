/*
 * Fetches the sign-in lucky draw details for the current user from ReaderApi. It returns null
 * without a request when there is no user or the user id is empty; userId keeps the id read by the
 * last call that got past the user check.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.PrizeInfo;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

import app.api.ReaderApi;
import kit.StringUtil;

/**
 *  加载签到抽奖的类
 */
public class LoadPunchPrizeTask extends BaseRoboAsyncTask {

    @Inject
    ReaderApi service;

    private String userId;

    protected PrizeInfo loadPunchPrize() throws Exception {
        User user= UserManager.getCurrentUser();
        if(user==null){
            return null;
        }
        userId=user.getUserID();
        if(StringUtil.isEmpty(userId)){
            return null;
        }
        return service.getSignLuckyDetail(userId);
    }

    public LoadPunchPrizeTask(Context context) {
        super(context);
    }

    @Override
    protected Object run() throws Exception {
        return loadPunchPrize();
    }
}
