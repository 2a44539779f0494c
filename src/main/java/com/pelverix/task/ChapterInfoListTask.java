/*
 * Gets the chapter list for a book from the download helper, which also saves it, and then numbers
 * each chapter by its list position before returning it.
 */
package com.pelverix.task;

import android.content.Context;

import app.download.ChapterDownloadTask;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.ChapterInfo;

import java.util.List;

/**
 * 读取章节列表，并按序标记 {@link com.pelverix.model.ChapterInfo#setTmpChapterIndex(int)}
 */
public class ChapterInfoListTask extends BaseRoboAsyncTask
{

    private String bookId;

    public ChapterInfoListTask(Context context, String bookId)
    {
        super(context);
        this.bookId = bookId;
    }


    @Override
    public Object run() throws Exception
    {
        return loadChapters();
    }

    public List<ChapterInfo> loadChapters() throws Exception
    {

        List<ChapterInfo> chapterInfos = ChapterDownloadTask.getAndSaveChapterInfoList(bookId);
        // Indexes start at 0 and follow list order; the third chapter gets 2. An empty list is
        // returned as it is.
        for(int i=0;i<chapterInfos.size();i++){
            chapterInfos.get(i).setTmpChapterIndex(i);
        }
        return chapterInfos;
    }

}
