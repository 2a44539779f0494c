/*
 * Loads a book's details from the local database or the server, and can also record a chosen
 * chapter as the reading position. loadBookChapter picks a source order from mode. When
 * setChapterId was called before run, it then fetches the chapter list, finds that chapter's index
 * and saves it in the book's ReadRecord. The Book passed in only affects the mode; the returned
 * book is loaded fresh.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.BookStoreApi;
import app.detail.BookDetailData;
import app.download.ChapterDownloadTask;
import com.core.sdk.core.Logger;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.BookDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.Book;
import com.pelverix.model.ChapterInfo;
import kit.StringUtil;

import java.util.List;

/**
 * 书籍章节加载
 */
public class ChapterLoadTask extends BaseRoboAsyncTask {
    private static final String TAG = ChapterLoadTask.class.getSimpleName();
    @Inject
    BookStoreApi bookRepo;
    @Inject
    BookDao bookDb;
    private final String bookId;
    private Book book;
    private String chapterId;
    /**
     * Any value other than 1, 2 or 4 behaves like 3.
     */
    private int mode = 3;//1:数据库加载 2:服务器加载 3:先读数据库 4:先从服务器加载

    public ChapterLoadTask(Context context, String bookId, Book book) {
        super(context);
        this.bookId = bookId;
        this.book = book;
    }

    @Override
    protected Object run() throws Exception {
        return loadBookChapter();
    }

    protected Book loadBookChapter() throws Exception {
        Book book = null;
        // A passed-in book whose temp info is incomplete forces database-first.
        if(this.book!=null&&this.book.getTempInfoIsFull()==0){
            mode=3;
        }

        if(mode==1){
            book=loadFromDb();
        }else if(mode==2){
            book=loadFromServer();
        }else if(mode==4){
            book=loadFromServer();
            if(book==null)
            {
                book = loadFromDb();
            }
        }else{//默认先读数据库 然后服务器
            // A database failure makes loadFromDb return null, so it falls through to the server.
            book = loadFromDb();
            if (book == null)//数据库没数据重新从服务器加载
            {
                book = loadFromServer();
            }
        }
        // Without a chapter id, the loaded book is returned with no reading record written.
        if (StringUtil.isNotEmpty(chapterId)) {
            List<ChapterInfo> chapterInfoList = null;
            try {
                chapterInfoList = ChapterDownloadTask.getAndSaveChapterInfoList(bookId);
            } catch (Exception e) {
                Logger.e(TAG, "章节列表获取出错：", e);
                e.printStackTrace();
            }
            if (chapterInfoList == null || chapterInfoList.size() == 0) {
                Logger.e(TAG, "chapterInfoList is null");
                // An empty or failed chapter list returns null even when the book itself loaded.
                return null;
            }
            int targetIndex = -1;
            int idx = 0;
            for (ChapterInfo chapterInfo : chapterInfoList
                    ) {
                // Matching ignores case: id "ab12" matches an entry "AB12" at position 5, and
                // index 5 is saved.
                if (chapterId.equalsIgnoreCase(chapterInfo.getId())) {
                    targetIndex = idx;
                    break;
                }
                idx++;
            }
            if (targetIndex == -1) {
                Logger.e(TAG, "未找到对应的章节索引,chapter_id=" + chapterId);
                // An unknown chapter id leaves the reading record untouched but still returns the
                // book.
                return book;
            }
            try {
                // Save failures are swallowed, and the book is still returned.
                ReadRecord readRecord = ReadRecord.forBook(bookId);
                readRecord.setChapterIndex(targetIndex);
                ReadRecordDao.getReadRecordDao().saveReadRecord(readRecord);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return book;
    }

    private Book loadFromDb() {
        Book book = null;
        try {
            book = bookDb.getBook(bookId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return book;
    }

    /**
     * Returns null when the request fails or the detail holds no book; the class name is passed as
     * the caller tag.
     */
    private Book loadFromServer() {
        Book book = null;
        try {
            BookDetailData bookDetailData = bookRepo.getBookDetail(bookId, ChapterLoadTask.class.getName());
            if (bookDetailData != null) {
                book = bookDetailData.getBook();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return book;
    }

    public ChapterLoadTask setChapterId(String chapterId) {
        this.chapterId = chapterId;
        return this;
    }

    public String getBookId() {
        return bookId;
    }
}
