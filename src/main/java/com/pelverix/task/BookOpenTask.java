package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.core.ChapterItem;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.Book;
import com.pelverix.model.ChapterInfo;

import java.util.ArrayList;
import java.util.List;

import app.reader.BookChapterLoader;

/**
 * Opens a (comic) book at its reading record, or at the start chapter when one is set: the result
 * is the chapter loader with the chapter list and the current chapter's pages.
 */
public class BookOpenTask extends BaseRoboAsyncTask {

    @Inject
    ReadRecordDao readRecordDao;

    private final Book book;

    private final ReadRecord record;

    private String startChapterId;

    private BookChapterLoader loader;

    public BookOpenTask(Context context, Book book, ReadRecord record) {
        super(context);
        this.book = book;
        this.record = record;
    }

    @Override
    protected Object run() throws Exception {
        ReadRecord rr = record != null ? record : readRecordDao.getReadRecord(book.getBookID());
        BookChapterLoader l = new BookChapterLoader(rr != null ? rr : ReadRecord.create(book.getBookID()), book, readRecordDao);
        if (startChapterId != null) l.setTargetChapterId(startChapterId);
        loader = l; // kept when loading fails: the reader shows what the loader has
        l.loadBook();
        return l;
    }

    public void setStartChapterId(String startChapterId) {
        this.startChapterId = startChapterId;
    }

    /**
     * The loaded chapter list as list items.
     */
    public BookChapterLoader getLoader() {
        return loader;
    }

    public List<ChapterItem> getChapterItems() {
        List<ChapterItem> items = new ArrayList<>();
        if (loader == null || loader.getChapters() == null) return items;
        for (ChapterInfo info : loader.getChapters()) {
            ChapterItem item = new ChapterItem();
            item.setBookId(book.getBookID());
            item.setChapterInfo(info);
            items.add(item);
        }
        return items;
    }
}
