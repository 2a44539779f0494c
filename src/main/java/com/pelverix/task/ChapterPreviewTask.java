/*
 * Loads the text of a book's first previewable chapter for the book detail page. loadPreview walks
 * the chapter list, skipping entries of type 1. It requests content for the first remaining
 * chapter and keeps the next one as otherChapter. getChapterTitle and getOtherChapter hold values
 * only after run.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.ApiClient;
import app.api.BookStoreApi;
import app.download.ChapterDownloadTask;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.Book;
import com.pelverix.model.ChapterContent2;
import com.pelverix.model.ChapterInfo;
import com.pelverix.util.UserManager;

import java.util.List;

/**
 * 书籍章节预览 task
 */
public class ChapterPreviewTask extends BaseRoboAsyncTask<ChapterContent2> {
    @Inject
    BookStoreApi bookRepo;
    private Book book;
    private String chapterTitle;
    private ChapterInfo otherChapter;

    public ChapterPreviewTask(Context context, Book book) {
        super(context);
        this.book = book;
    }

    @Override
    protected ChapterContent2 run() throws Exception {
        return loadPreview();
    }

    protected ChapterContent2 loadPreview() throws Exception {
        List<ChapterInfo> chapterInfos = ChapterDownloadTask.getAndSaveChapterInfoList(book.getBookID());
        ChapterInfo ci = null;
        if (chapterInfos.size() > 0) {
            for (int i = 0; i < chapterInfos.size(); i++) {
                ChapterInfo ci_ = chapterInfos.get(i);
                // Type 1 entries are never previewed and never kept as otherChapter.
                if(ci_.getType()==1)continue;
                // The loop stops at the second eligible chapter; with only one eligible chapter,
                // otherChapter stays null.
                if (ci != null) {
                    otherChapter = ci_;
                    break;
                }
                ci = ci_;
            }
        }
        // No eligible chapter means no content request and a null result.
        if (ci == null) return null;
        // A logged-out user is sent as an empty user id.
        String userId=UserManager.getUser()!=null?UserManager.getUser().getUserID():"";
        this.chapterTitle = ci.getTitle();
        return bookRepo.getChapterContent(book.getBookID(), userId,  ci.getId(),ApiClient.getChannelId((Context) null), book.getBookFormat(), "书籍详情-章节预览task");
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public ChapterInfo getOtherChapter() {
        return otherChapter;
    }
}
