/*
 * Persists book update records through an ORMLite DAO and mirrors them in a static in-memory map
 * keyed by book id. create stamps a missing update time, upserts the row, and puts it into the map
 * only when the upsert reports a create or update. loadInit copies the stored rows into the same
 * map so that getBookExtraInfo answers from memory without a query. All members are static, and
 * they share one lazily created DAO.
 */
package com.pelverix.db;

import com.google.inject.Singleton;
import com.pelverix.model.BookUpdateInfo2;
import com.j256.ormlite.dao.Dao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Singleton
public class BookExtraDao2 {

    private static volatile Dao<BookUpdateInfo2, String> dao = null;

    private final static Map<String, BookUpdateInfo2> extraMap = new HashMap<String, BookUpdateInfo2>();

    public static boolean create(BookUpdateInfo2 book) {
        boolean b = false;
        if (book != null) {
            Dao.CreateOrUpdateStatus statuss = null;
            try {
                // A zero or negative update time is treated as unset and replaced with the current
                // time in milliseconds before saving.
                if (book.getUpdateTime() <= 0) {
                    book.setUpdateTime(System.currentTimeMillis());
                }
                statuss = getDao().createOrUpdate(book);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // statuss stays null when the upsert threw, so the method returns false and the map is
            // left untouched.
            if (statuss != null) {
                if (statuss.isCreated() || statuss.isUpdated()) {
                    b = true;
                }
            }
            if (b) {
                getMap().put(book.getBookId(), book);
            }
        }
        return b;
    }

    public static int deleteByIds(List<String> ids) throws Exception {
        return getDao().deleteIds(ids);
    }

    public static List<BookUpdateInfo2> getList() {
        List<BookUpdateInfo2> res = null;
        try {
            res = getDao().queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static Map<String, BookUpdateInfo2> getMap() {
        return extraMap;
    }

    public static void loadInit() {
        Map<String, BookUpdateInfo2> map = new HashMap<String, BookUpdateInfo2>();
        // getList returns null on a query failure, which leaves the map unchanged rather than
        // clearing it.
        List<BookUpdateInfo2> list = getList();
        if (list != null) {
            for (BookUpdateInfo2 book : list) {
                map.put(book.getBookId(), book);
            }
        }
        // putAll merges into the existing map, so entries already cached and absent from the table
        // stay in place.
        if (map.size() > 0) {
            extraMap.putAll(map);
        }
    }

    /**
     * 获取某本书的更新信息
     */
    public static BookUpdateInfo2 getBookExtraInfo(String bid) {
        return extraMap.get(bid);
    }

    private static Dao<BookUpdateInfo2, String> getDao() throws Exception {
        // Double-checked locking on the volatile field means the DAO is fetched from DBHelper at
        // most once, even with concurrent callers.
        if (dao == null) {
            synchronized (BookExtraDao2.class) {
                if (dao == null) {
                    dao = DBHelper.getDBHelperInstance().getDao(BookUpdateInfo2.class);
                }
            }
        }
        return dao;
    }

}
