package com.pelverix.task;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.DBHelper;
import com.pelverix.model.BookmarkItem;

import java.util.UUID;

/**
 * Adds a bookmark at the reading position: its chapter, the start of the page, the chapter's title
 * and the page's first words. True when it was saved.
 */
public class ItemState extends BaseRoboAsyncTask {

    private final ReadRecord record;
    private final String bookId;
    private final String title;
    private final String preview;

    public ItemState(Context context, ReadRecord record, String bookId, String title, String preview) {
        super(context);
        this.record = record;
        this.bookId = bookId;
        this.title = title;
        this.preview = preview;
    }

    @Override
    protected Object run() throws Exception {
        BookmarkItem item = new BookmarkItem(UUID.randomUUID().toString(), bookId, record.getChapterIndex(),
                record.getPerInChapter(), title, record.getStartShowable(), record.getStartIndexOfShowable(),
                preview, 0, System.currentTimeMillis());
        Dao<BookmarkItem, String> dao = DBHelper.getDBHelperInstance().getDao(BookmarkItem.class);
        return dao.create(item) > 0;
    }

    @Override
    protected int getRetryCount() {
        return 0;
    }
}
