package db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.im.db.ImDatabaseHelper;

/** The current IM user's database (ImDatabaseHelper's file), opened for the app's process. */
public class ImDatabase {

    private static final ImDatabase INSTANCE = new ImDatabase();

    private volatile ImDatabaseHelper helper;

    public static ImDatabase getInstance() {
        return INSTANCE;
    }

    public synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            try {
                Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                helper = ImDatabaseHelper.getInstance(app);
            } catch (Exception e) {
                throw new IllegalStateException("no context for the IM database", e);
            }
        }
        return helper.getWritableDatabase();
    }

    /** Closes the database, so that the next user gets their own file. */
    public synchronized void close() {
        if (helper != null) {
            helper.closeDatabase();
            helper = null;
        }
    }
}
