/*
 * Records and checks whole-book purchases per account in the BuyRecord table, reached each time
 * through the shared DBHelper's DAO.
 */
package com.pelverix.db;

import com.google.inject.Singleton;
import com.j256.ormlite.dao.Dao;
import com.pelverix.model.BuyRecord;

import java.util.HashMap;
import java.util.Map;

/** Whole books bought, per account (table _book_buy). */
@Singleton
public class BuyDao {

    /**
     * True when any row matches both the book id and the user id; ORMLite binds both values as
     * query arguments.
     */
    public boolean isBuyed(String bookId, String userId) throws Exception {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("bookId", bookId);
        args.put("userId", userId);
        return !getDao().queryForFieldValuesArgs(args).isEmpty();
    }

    public void saveOrUpdate(BuyRecord record) throws Exception {
        // A null record is ignored, and a record is created only when its book and user pair has
        // no row yet, so saving one purchase twice keeps one row.
        if (record != null && !isBuyed(record.getBookId(), record.getUserId())) {
            getDao().create(record);
        }
    }

    private Dao<BuyRecord, Integer> getDao() throws Exception {
        return DBHelper.getDBHelperInstance().getDao(BuyRecord.class);
    }
}
