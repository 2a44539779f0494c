/*
 * Fetches buy information for one book on behalf of the current user, flagged with whether that
 * user counts as VIP. loadBuyInfo reads the user and VIP state from UserManager and returns null,
 * without a service call, when there is no user or no user id.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.ReaderApi;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.BuyInfo;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.util.UserManager;

import kit.StringUtil;

public class BookBuyInfoTask extends BaseRoboAsyncTask
{
    @Inject
    ReaderApi service;
    
    private String bookId;

    private String userId;
    
    public BookBuyInfoTask(Context context, String bookId)
    {
        super(context);
        this.bookId = bookId;
    }
    
    @Override
    protected Object run() throws Exception
    {
        return loadBuyInfo();
    }
    
    protected BuyInfo loadBuyInfo() throws Exception
    {
        User user= UserManager.getCurrentUser();
        if(user==null)
            return null;
        // The id is kept in a field and also sent with the request.
        userId=user.getUserID();
        if(StringUtil.isEmpty(userId))
            return null;

        VipInfo vipInfo = UserManager.getVipInfo();
        // isVip is true only when VIP info exists and its free time is positive; a free time of 0
        // or less sends false.
        boolean isVip=false;
        if(vipInfo!=null&&vipInfo.getVipFreeTime()>0){
            isVip=true;
        }
        return service.repairSign(userId,bookId,isVip);
    }

}
