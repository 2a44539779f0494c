/*
 * Reads and writes IM contacts as rows of the uers table in the shared ImDatabase, turning each
 * row into an IMUser through read and back into columns in saveUser. Every method runs its own
 * query or write on the database db returns, so no state is kept between calls.
 */
package app.im.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelverix.im.domain.IMUser;

import java.util.HashMap;
import java.util.Map;

import db.ImDatabase;

/** The IM contacts (table uers: username, nick, avatar, friendship). */
public class ContactStore {

    private static final String TABLE = "uers";

    /** Every contact by username. */
    public Map<String, IMUser> loadAll() {
        Map<String, IMUser> users = new HashMap<String, IMUser>();
        // Keyed by username, so if two rows share a username, the one the cursor gives later wins.
        Cursor c = db().query(TABLE, null, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                IMUser user = read(c);
                users.put(user.getUsername(), user);
            }
        } finally {
            c.close();
        }
        return users;
    }

    public IMUser getUser(String username) {
        Cursor c = db().query(TABLE, null, "username = ?", new String[]{username}, null, null, null);
        try {
            // Only the first matching row is read; null when none matches.
            return c.moveToFirst() ? read(c) : null;
        } finally {
            c.close();
        }
    }

    public void saveUser(IMUser user) {
        ContentValues values = new ContentValues();
        values.put("username", user.getUsername());
        values.put("nick", user.getNickname());
        values.put("avatar", user.getAvatar());
        // Stored as 1 or 0; read turns 1 back into true and any other value into false.
        values.put("friendship", user.isFriend() ? 1 : 0);
        // replace deletes a row that clashes on a unique or primary key and then inserts this one.
        db().replace(TABLE, null, values);
    }

    public void removeUser(String username) {
        db().delete(TABLE, "username = ?", new String[]{username});
    }

    private static IMUser read(Cursor c) {
        IMUser user = new IMUser(c.getString(c.getColumnIndexOrThrow("username")));
        user.setNickname(c.getString(c.getColumnIndexOrThrow("nick")));
        user.setAvatar(c.getString(c.getColumnIndexOrThrow("avatar")));
        user.setFriend(c.getInt(c.getColumnIndexOrThrow("friendship")) == 1);
        return user;
    }

    private static SQLiteDatabase db() {
        return ImDatabase.getInstance().getDatabase();
    }
}
