/*
 * Loads a user's book progress list of a given type, failing when the user id is empty.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.ReaderApi;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.Book;

import java.util.List;

import kit.StringUtil;

public class UserBookListTask extends BaseRoboAsyncTask
{
    @Inject
    ReaderApi service;
    
    private int type = 0;
    
    private String userId;
    
    public UserBookListTask(Context context, int type, String userId)
    {
        super(context);
        this.type = type;
        this.userId = userId;
    }
    
    @Override
    protected Object run() throws Exception
    {
        return loadBooks();
    }
    
    protected List<Book> loadBooks() throws Exception
    {
        // An empty id throws instead of returning an empty list.
        if(StringUtil.isEmpty(userId)){
            throw new Exception("userId is null");
        }
        // The type is sent as a decimal string; for example, 0 becomes "0".
        return service.getBookProgressList(userId,""+type);
    }
    
    /**
     * Returns the requested type, for matching results to it.
     */
    public int getType()
    {
        return type;
    }
}
