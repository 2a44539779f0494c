/*
 * Reports whether new IM messages exist. It returns false without a request when AdvSwitch says IM
 * is off; otherwise it asks ReaderApi, and a failed request is logged and also reported as false
 * rather than failing the task.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.AdvSwitch;

import app.api.ReaderApi;

/**
 *  通过API判断当前是否有新的IM消息
 */
public class LoadHasNewImMsgTask extends BaseRoboAsyncTask {

    @Inject
    ReaderApi imService;

    public LoadHasNewImMsgTask(Context context) {
        super(context);
    }

    protected Boolean hasNewImMessage() throws Exception {
        if(!AdvSwitch.im_is_opened()){
            return false;
        }
        boolean has=false;
        try{
            has = imService.checkNewImMsg();
        }catch (Exception e){e.printStackTrace();}
        return has;
    }


    @Override
    protected Object run() throws Exception {
        return hasNewImMessage();
    }
}
