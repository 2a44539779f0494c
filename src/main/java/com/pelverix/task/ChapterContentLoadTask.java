/*
 * Requests a category book list from the injected BookStoreApi and returns the BookListWithTags
 * from run. The request uses the stored book and chapter ids, page number, BookCategoryFilter,
 * sort type and index. All fields are set only in the constructor, and getPageNo lets callers
 * match a result to the page requested.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.BookListWithTags;

import app.api.BookStoreApi;
import app.constant.BookCategoryFilter;

public class ChapterContentLoadTask extends BaseRoboAsyncTask {

    @Inject
    BookStoreApi repository;

    private String bookId;
    private String chapterId;
    private BookCategoryFilter chapterParams;
    private types.BookSortType pageParams;
    private int index;
    private int pageNo;





    public ChapterContentLoadTask(Context context, String bookId, String chapterId, BookCategoryFilter chapterParams, types.BookSortType pageParams,int index, int pageNo) {
        super(context);
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.chapterParams=chapterParams;
        this.pageParams=pageParams;
        this.index=index;
        this.pageNo = pageNo;
    }

    protected BookListWithTags loadContent() throws Exception {
        // The last two arguments are always passed as 0.
        return repository.getBooksByCategory(bookId,chapterId,pageNo,chapterParams,pageParams,index,0,0);
    }

    @Override
    protected Object run() throws Exception {
        return loadContent();
    }

    public int getPageNo() {
        return pageNo;
    }
}
