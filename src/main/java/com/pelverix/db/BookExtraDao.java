package com.pelverix.db;

import com.google.inject.Singleton;
import com.j256.ormlite.dao.Dao;
import com.pelverix.model.BookExtraInfo;

/** Extra data of a book (table _bk_extra_info), such as its free chapter count. */
@Singleton
public class BookExtraDao {

    public BookExtraInfo getBookExtraInfo(String bookId) throws Exception {
        return bookId == null ? null : getDao().queryForId(bookId);
    }

    public void saveOrUpdate(BookExtraInfo info) throws Exception {
        if (info != null) {
            getDao().createOrUpdate(info);
        }
    }

    private Dao<BookExtraInfo, String> getDao() throws Exception {
        return DBHelper.getDBHelperInstance().getDao(BookExtraInfo.class);
    }
}
