/*
 * Background task that calls TuWenUploadUtil.upload only when no upload is running and the
 * injected queue has pending items.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.util.TuWenUploadUtil;

import upload.UploadQueue;

/**
 * 图文上传Task
 */
public class TuWenUploadTask extends BaseRoboAsyncTask<Boolean>{

    @Inject
    UploadQueue uploadQueue;

    @Override
    protected Boolean run() throws Exception {
        return uploadTuWen();
    }

    public TuWenUploadTask(Context context) {
        super(context);
    }

    /**
     * The result is true whether or not an upload was started, so callers cannot tell from it
     * whether work began.
     */
    protected Boolean uploadTuWen() throws Exception {
        // 是否正在上传，如果正在上传，直接返回
        if(TuWenUploadUtil.isUploading()){
            return true;
        }
        // 待上传队列是否有待上传数据，如果有，则开始上传
        if(uploadQueue.hasPending()){
            TuWenUploadUtil.upload();
        }
        return true;
    }

    @Override
    protected boolean isOpened() {
        return false;
    }

}
