/*
 * Requests the VIP notice banner list on the background run through a ReaderApi created directly
 * rather than injected.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.BannerList;
import app.api.ReaderApi;

public class LoadVipNoticeTask extends BaseRoboAsyncTask {

    public LoadVipNoticeTask(Context context) {
        super(context);
    }

    @Override
    protected Object run() throws Exception {
        return loadVipNotice();
    }

    protected BannerList loadVipNotice() throws Exception {
        BannerList list=null;
        try{
            // Any exception is printed and swallowed, so a failed request yields a null result
            // instead of an error.
            ReaderApi apiService=new ReaderApi();
            list=apiService.loadVipNotice();
        }catch (Exception e){
            e.printStackTrace();
        }
        return list;
    }

}
