package com.pelverix.db;

/** Shared DAOs for code outside injection. */
public class DaoManager {

    public static ReadRecordDao getReadRecordDao() {
        return ReadRecordDao.getReadRecordDao();
    }
}
