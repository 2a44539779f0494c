/*
 * Runs the shared VIP sync for the current user and returns the VIP info that UserManager holds
 * once the sync call returns.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.util.UserManager;
import kit.StringUtil;

public class SyncVIPInfoTask extends BaseRoboAsyncTask {

    public SyncVIPInfoTask(Context context) {
        super(context);
    }

    @Override
    protected Object run() throws Exception {
        return syncVipInfo();
    }

    protected VipInfo syncVipInfo() throws Exception {
        User user = UserManager.getCurrentUser();
        // With no user, or with an empty user ID, nothing is synced and the result is null.
        if(user!=null && !StringUtil.isEmpty(user.getUserID())){
            LoginTask.syncVIPInfo(user.getUserID(), true);
            return UserManager.getVipInfo();
        }
        return null;
    }

}
