/*
 * Loads the discussion list for a range of chapters of one book from the injected ReaderApi,
 * passing the book id, chapter index and chapter count unchanged. getChapterIndex exposes the
 * requested index, so a caller can tell which chapter a returned DiscussListResult belongs to.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.DiscussListResult;

import app.api.ReaderApi;

public class ChapterLoadTask2 extends BaseRoboAsyncTask {

    @Inject
    ReaderApi repository;

    private String bookId;
    private int chapterIndex;
    private int chapterCount;

    public ChapterLoadTask2(Context context, String bookId, int chapterIndex, int chapterCount) {
        super(context);
        this.bookId = bookId;
        this.chapterIndex = chapterIndex;
        this.chapterCount = chapterCount;
    }

    protected DiscussListResult loadChapter() throws Exception {
        return repository.getChapterDiscuss(bookId,chapterIndex,chapterCount);
    }

    @Override
    protected Object run() throws Exception {
        return loadChapter();
    }

    public int getChapterIndex() {
        return chapterIndex;
    }
}
