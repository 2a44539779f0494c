/*
 * Fetches one page of books for a group id through getOtherProgressBooks, with the group and page
 * fixed at construction.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.ReaderApi;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.BookListPage;

/**
 * 按分页读取某项的Task
 *
 */
public class KeyedPageFetchTask extends BaseRoboAsyncTask
{
    @Inject
    ReaderApi service;
    
    private int page;

    private String groupId;
    
    public KeyedPageFetchTask(Context context, String groupId, int page)
    {
        super(context);
        this.page = page;
        this.groupId=groupId;
    }
    
    @Override
    protected Object run() throws Exception
    {
        return loadItem();
    }
    
    protected BookListPage loadItem() throws Exception
    {
        // The group id comes first and the page second; neither is checked before sending.
        return service.getOtherProgressBooks(groupId,page);
    }
    
    /**
     * Returns the requested page, for pairing it with its result.
     */
    public int getPage()
    {
        return page;
    }
}
