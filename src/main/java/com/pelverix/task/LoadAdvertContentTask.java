/*
 * Loads the reader menu page advert (position argument 1) from BookStoreApi. An accepted advert is
 * kept in a field that getAdvert() exposes after the task has run.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.BookStoreApi;

import com.google.inject.Inject;
import com.pelverix.adt.ReaderPageForSelf;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.SecondaryTitle;
import com.yq.adt.Adv_Type;

/**
 * <p><b>描述: <b>任务，加载阅读界面菜单页内容 </p>
 */
public class LoadAdvertContentTask extends BaseRoboAsyncTask<SecondaryTitle>{

    @Inject
    BookStoreApi advertService;

    /**
     * Declared volatile so that getAdvert(), called on another thread, sees the value written on
     * the task thread.
     */
    private volatile SecondaryTitle loadedAdvert;

    public LoadAdvertContentTask(Context context){
        super(context);
    }

    @Override
    protected SecondaryTitle run() throws Exception {
        return loadAdvert();
    }

    protected SecondaryTitle loadAdvert() throws Exception {
        SecondaryTitle advert= advertService.getAdvertContent(1);
        if(advert!=null){
            // When checkAdvCanShow returns true, the advert is dropped: null is returned and the
            // field is left unchanged.
            if(ReaderPageForSelf.checkAdvCanShow(advert.getId(), Adv_Type.self, "阅读菜单:(加载)",ReaderPageForSelf.PAGE_TYPE_YUE_DU_TOP_BANNER)){
                return null;
            }
            loadedAdvert = advert;
        }
        // If the server answer is null, the previously stored advert, if any, is returned.
        return loadedAdvert;
    }

    public SecondaryTitle getAdvert() {
        return loadedAdvert;
    }

}
