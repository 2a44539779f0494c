/*
 * Keeps the users a conversation was opened with in intent_friends_msgs and hands them out as
 * ContactRecord objects. insert first removes the user's earlier rows, so each user appears once
 * and moves to the top of findAll, which orders by descending id.
 */
package app.im.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelverix.im.domain.ContactRecord;

import java.util.ArrayList;
import java.util.List;

import db.ImDatabase;

/** The users a conversation was opened with (table intent_friends_msgs: username, time). */
public class ConversationDao {

    private static final String TABLE = "intent_friends_msgs";

    /** Every record, the latest first. */
    public List<ContactRecord> findAll() {
        List<ContactRecord> records = new ArrayList<ContactRecord>();
        // Newest insert first; columns are read by position, 0 username and 1 time.
        Cursor c = db().query(TABLE, new String[]{"username", "time"}, null, null, null, null, "id DESC");
        try {
            while (c.moveToNext()) {
                ContactRecord record = new ContactRecord();
                record.setUsername(c.getString(0));
                String time = c.getString(1);
                // time is kept as text; null reads as 0, and text that is not a whole number
                // throws NumberFormatException.
                record.setTime(time == null ? 0 : Long.parseLong(time));
                records.add(record);
            }
        } finally {
            c.close();
        }
        return records;
    }

    public boolean contains(String username) {
        Cursor c = db().query(TABLE, new String[]{"id"}, "username = ?", new String[]{username}, null, null, null);
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /** Adds the record, replacing an earlier one of the same user. */
    public void insert(ContactRecord record) {
        // Removing first keeps one row per username and gives the new row the highest id.
        remove(record.getUsername());
        ContentValues values = new ContentValues();
        values.put("username", record.getUsername());
        values.put("time", String.valueOf(record.getTime()));
        db().insert(TABLE, null, values);
    }

    public void remove(String username) {
        db().delete(TABLE, "username = ?", new String[]{username});
    }

    private static SQLiteDatabase db() {
        return ImDatabase.getInstance().getDatabase();
    }
}
