/*
 * Reads and writes the per-user progress sync record through an ORMLite DAO fetched from the
 * injected DBHelper on first use. getProgressSyncDate finds the stored id by comparing user ids
 * without regard to case, loads that row, and otherwise returns a new unsaved record dated at the
 * Unix epoch; createOrUpdate persists a record and ignores null.
 */
package com.pelverix.db;

import com.google.inject.Inject;
import com.pelverix.model.ProgressSyncDate;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;

import java.util.List;

import kit.StringUtil;

public class ProgressSyncDateDao {

    @Inject
    DBHelper dbHelper;
    Dao<ProgressSyncDate, String> dao = null;


    public ProgressSyncDate getProgressSyncDate(String userId) throws Exception {
        // Two case-insensitive forms of the same lookup; the second runs only when the first
        // throws or finds nothing, and the first matching row's id wins.
        String[] normalSqls = new String[] {
                "select _id from _ProgressSyncDate where LOWER(_id)=LOWER(?)",
                "select _id from _ProgressSyncDate where _id = ? COLLATE NOCASE",};
        String _id = null;
        for (String sql : normalSqls) {
            boolean found = false;
            try {
                GenericRawResults<String[]> results = getDao().queryRaw(sql, userId);
                List<String[]> fds = results.getResults();
                if (fds != null && fds.size() > 0) {
                    for (String[] row : fds) {
                        _id = row[0];
                        found = true;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (found) {
                break;
            }
        }
        ProgressSyncDate pa = null;
        try {
            if (StringUtil.isNotEmpty(_id)) {
                // An id is loaded only if one of the lookups found it; a load error leaves pa null
                // and falls through to the default.
                pa = getDao().queryForId(_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pa != null) {
            return pa;
        }
        // Not saved here: the caller gets a record for this user whose last update date is the
        // epoch string, and must call createOrUpdate to store it.
        pa = new ProgressSyncDate();
        pa.setUserId(userId);
        pa.setLastUpdateDate("1970-01-01 00:00:00");
        return pa;
    }

    public void createOrUpdate(ProgressSyncDate bookProgressSyncDate) throws Exception {
        if (bookProgressSyncDate != null) {
            getDao().createOrUpdate(bookProgressSyncDate);
        }
    }

    private Dao<ProgressSyncDate, String> getDao() throws Exception {
        if (dao == null) {
            dao = dbHelper.getDao(ProgressSyncDate.class);
        }
        return dao;
    }
}
