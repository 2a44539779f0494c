/*
 * Keeps the reader's display style as a single row with id 1 through an ORMLite DAO fetched lazily
 * from the shared DBHelper instance. Saving a style gives it that id before writing, and loading
 * falls back to ReaderStyle.createDefault when no row exists or the read throws.
 */
package com.pelverix.db;

import com.google.inject.Singleton;
import com.pelverix.core.ReaderStyle;
import com.j256.ormlite.dao.Dao;

@Singleton
public class ReadStyleDao {

    Dao<ReaderStyle, Integer> dao = null;

    private static volatile ReadStyleDao rrDao = null;

    public void saveReadStyle(ReaderStyle rs) throws Exception {
        if (rs != null) {
            // Forcing id 1 makes every save overwrite the one stored style instead of adding rows.
            rs.setId(1);
            getDao().createOrUpdate(rs);
        }
    }

    public ReaderStyle getReadStyle() {
        ReaderStyle rs = null;
        try {
            rs = getDao().queryForId(1);
        } catch (Exception e) {
        }
        if (rs == null) {
            rs = ReaderStyle.createDefault();
        }
        return rs;
    }

    private Dao<ReaderStyle, Integer> getDao() throws Exception {
        if (dao == null) {
            synchronized (ReadStyleDao.class) {
                if (dao == null) {
                    dao = DBHelper.getDBHelperInstance().getDao(ReaderStyle.class);
                }
            }
        }
        return dao;
    }

    public static com.pelverix.db.ReadStyleDao getReadStyleDao() {
        if (rrDao == null) {
            synchronized (com.pelverix.db.ReadStyleDao.class) {
                if (rrDao == null) {
                    rrDao = new ReadStyleDao();
                }
            }
        }
        return rrDao;
    }

}
