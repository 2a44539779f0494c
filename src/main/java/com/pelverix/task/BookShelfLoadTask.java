/*
 * Loads a page of books from a source chosen by the runtime type of the source object. Request
 * types, account targets, index builders, collected lists, tail recommendations and tag targets
 * each map to a different API call, all with the same mode value. run returns the resulting
 * BookListPage, or null when no branch matches.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.activity.NewBookListActivity;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.BookListPage;

import app.api.BookStoreApi;
import app.api.ReaderApi;

/**
 *描述:通用的加载图书列表任务
 */
public class BookShelfLoadTask extends BaseRoboAsyncTask {


    @Inject
    BookStoreApi repository;

    private Object source;

    private String key;

    private int mode;

    public BookShelfLoadTask(Context context, Object source, String key,int mode) {
        super(context);
        this.key = key;
        this.source=source;
        this.mode=mode;
    }

    protected BookListPage loadItems() throws Exception {
        // A null source fails at once. An unmatched type, or an IndexBuilder index other than 0 or
        // 1, falls through and returns null.
        if(source==null)
            throw new IllegalArgumentException("The type is null");
        if(source instanceof types.ReqType){
            return repository.getBooksByReqType((types.ReqType) this.source,key,mode);
        }else if(source instanceof types.AccountTarget){
            return repository.getVipBooksByConditions(mode,(types.AccountTarget)source,key);
        }else if(source instanceof NewBookListActivity.IndexBuilder){
            int _index= ((NewBookListActivity.IndexBuilder) source).index;
            if(_index==0){
                return repository.getBooksByBookTag(key,mode);
            }else if(_index==1){
                return repository.getVipZoneRankBooks(key,mode);
            }
        }else if(source instanceof types.CollectedType){
            return repository.getCollectedBooks(mode);
        }else if(source instanceof types.TailRecommendTarget){
            // This branch uses a new ReaderApi rather than the injected BookStoreApi.
            ReaderApi readerApi=new ReaderApi();
            String _id=((types.TailRecommendTarget) source).getKey();
            return readerApi.getBookTailRecommendMore(_id,mode);
        }else if(source instanceof types.TagTarget){
            // The key field is overwritten with the tag's key, so getKey afterwards reports the
            // key actually searched.
            key=((types.TagTarget) source).getKey();
            return repository.searchTagBooks(key,mode);
        }
        return null;
    }

    @Override
    protected Object run() throws Exception {
        return loadItems();
    }

    public int getMode() {
        return mode;
    }

    public String getKey() {
        return key;
    }
}
