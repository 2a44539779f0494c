/*
 * Fetches a BookListPage from the reader service for one book at a given chapter index, with both
 * values fixed at construction.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.ReaderApi;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.BookListPage;

import javax.inject.Inject;

/**
 * 按索引读取章节的Task
 */
public class ChapterByIndexTask extends BaseRoboAsyncTask
{
    @Inject
    ReaderApi service;
    
    private String bookId;
    
    private int chapterIndex;
    
    public ChapterByIndexTask(Context context, String bookId, int chapterIndex)
    {
        super(context);
        this.bookId = bookId;
        this.chapterIndex = chapterIndex;
    }
    
    @Override
    protected Object run() throws Exception
    {
        return loadItem();
    }
    
    protected BookListPage loadItem() throws Exception
    {
        // The index is passed first and the book id second, matching the service's parameter
        // order.
        return service.getUserHomePageExtend(chapterIndex,bookId);
    }
    
    /**
     * Returns the index the request was made with, so a result can be matched to the index it
     * belongs to.
     */
    public int getChapterIndex()
    {
        return chapterIndex;
    }
}
