package com.pelverix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.pelverix.core.ReadRecord;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's database. Each table is made from its model's @DatabaseTable the first time a DAO of
 * that model is asked for; the shelf and reading-record tables, which raw queries join, are made
 * with the database.
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {

    public static final String DATABASE_NAME = "pelverix.db";

    private static final int DATABASE_VERSION = 1;

    private static volatile DBHelper instance;

    private static Context appContext;

    private final Set<Class<?>> tables = new HashSet<Class<?>>();

    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static DBHelper getDBHelperInstance(Context context) {
        if (instance == null) {
            synchronized (DBHelper.class) {
                if (instance == null) {
                    appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
                    instance = new DBHelper(appContext);
                }
            }
        }
        return instance;
    }

    /** The helper of the running application (or of the context given first). */
    public static DBHelper getDBHelperInstance() {
        DBHelper helper = instance;
        if (helper != null) {
            return helper;
        }
        Context context = null;
        try {
            context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            // not on an app's main process; fall back to the context given first
        }
        if (context == null) {
            context = appContext;
        }
        if (context == null) {
            throw new IllegalStateException("no context for the database");
        }
        return getDBHelperInstance(context);
    }

    /**
     * Closes the open database (after its file was replaced, e.g. by a backup) and, when reopen is
     * set, opens it again. False when it cannot be opened.
     */
    public static synchronized boolean recoveryDatabase(Context context, boolean reopen) {
        synchronized (DBHelper.class) {
            if (instance != null) {
                instance.close();
                instance = null;
            }
        }
        if (!reopen) {
            return true;
        }
        try {
            getDBHelperInstance(context).getWritableDatabase();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> cls : new Class<?>[]{Book.class, BookGroup.class, ReadRecord.class}) {
                TableUtils.createTableIfNotExists(connectionSource, cls);
                tables.add(cls);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    @Override
    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
        synchronized (tables) {
            if (!tables.contains(clazz)) {
                TableUtils.createTableIfNotExists(getConnectionSource(), clazz);
                tables.add(clazz);
            }
        }
        return super.getDao(clazz);
    }
}
