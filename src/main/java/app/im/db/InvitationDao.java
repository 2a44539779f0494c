/*
 * Stores friend and circle requests in new_friends_msgs and reads them back as ContactRequest
 * objects. Every read goes through query, which orders by descending id so the newest request
 * comes first; loadAll leaves out rows marked USER_REMOVED, while findAll and loadRequests return
 * every row. The counters and getLatest build on these lists, and updates address a single row by
 * id or every row of a username.
 */
package app.im.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelverix.im.domain.ContactRequest;
import com.pelverix.im.domain.ContactRequest.ContactEventType;
import com.pelverix.im.domain.ContactRequest.ContactReadStatus;

import java.util.ArrayList;
import java.util.List;

import db.ImDatabase;

/**
 * Friend and circle requests (table new_friends_msgs). status holds the event type's ordinal and
 * opt the read status's; a request's row id is kept in its count.
 */
public class InvitationDao {

    private static final String TABLE = "new_friends_msgs";

    /** Requests that wait for the current user's answer. */
    private static final ContactEventType[] PENDING = {ContactEventType.BEINVITED, ContactEventType.GROUP_BEAPPLYED,
            ContactEventType.GROUP_RECEIVED_INVITATION};

    /** Stores the request and gives it its row id. */
    public long insert(ContactRequest request) {
        ContentValues values = new ContentValues();
        values.put("username", request.getUsername());
        values.put("groupid", request.getGroupId());
        values.put("groupname", request.getGroupName());
        values.put("reason", request.getReason());
        // A null event type is stored as 0, which reads back as the first ContactEventType
        // constant; a null read status is stored as USER_UNREAD.
        values.put("status", request.getEventType() == null ? 0 : request.getEventType().ordinal());
        values.put("opt", (request.getReadStatus() == null ? ContactReadStatus.USER_UNREAD : request.getReadStatus()).ordinal());
        values.put("time", String.valueOf(request.getTime()));
        long id = db().insert(TABLE, null, values);
        // SQLiteDatabase.insert returns -1 when the row cannot be written, and that value then
        // lands in the request's count too.
        request.setCount((int) id);
        return id;
    }

    public void update(int id, ContentValues values) {
        db().update(TABLE, values, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Changes every row of the username, not just one request.
     */
    public void updateStatus(String username, ContactEventType type, ContactReadStatus readStatus) {
        ContentValues values = new ContentValues();
        values.put("status", type.ordinal());
        values.put("opt", readStatus.ordinal());
        db().update(TABLE, values, "username = ?", new String[]{username});
    }

    public void deleteByUser(String username) {
        db().delete(TABLE, "username = ?", new String[]{username});
    }

    /** Every request that was not ignored, the latest first. */
    public List<ContactRequest> loadAll() {
        return query("opt != ?", new String[]{String.valueOf(ContactReadStatus.USER_REMOVED.ordinal())});
    }

    public List<ContactRequest> findAll() {
        return query(null, null);
    }

    public List<ContactRequest> loadRequests() {
        return query(null, null);
    }

    public ContactRequest getLatest() {
        List<ContactRequest> all = loadAll();
        // The first element is the highest-id request not marked USER_REMOVED; null when there is
        // none.
        return all.isEmpty() ? null : all.get(0);
    }

    public int countUnread() {
        // Counts rows whose opt equals USER_UNREAD's ordinal by loading them all into a list and
        // taking its size.
        return countWhere(ContactReadStatus.USER_UNREAD);
    }

    public int countPending() {
        // Counts requests from loadAll whose event type is one of PENDING; the three types differ,
        // so each request adds at most one. For example BEINVITED, GROUP_BEAPPLYED and any other
        // type give 2.
        int n = 0;
        for (ContactRequest request : loadAll()) {
            for (ContactEventType type : PENDING) {
                if (request.getEventType() == type) {
                    n++;
                }
            }
        }
        return n;
    }

    private int countWhere(ContactReadStatus status) {
        return query("opt = ?", new String[]{String.valueOf(status.ordinal())}).size();
    }

    private List<ContactRequest> query(String where, String[] args) {
        List<ContactRequest> list = new ArrayList<ContactRequest>();
        Cursor c = db().query(TABLE, null, where, args, null, null, "id DESC");
        try {
            while (c.moveToNext()) {
                ContactRequest request = new ContactRequest();
                request.setCount(c.getInt(c.getColumnIndexOrThrow("id")));
                request.setUsername(c.getString(c.getColumnIndexOrThrow("username")));
                request.setGroupId(c.getString(c.getColumnIndexOrThrow("groupid")));
                request.setGroupName(c.getString(c.getColumnIndexOrThrow("groupname")));
                request.setReason(c.getString(c.getColumnIndexOrThrow("reason")));
                // Stored ordinals index straight into values(), so the enum order must stay the
                // one rows were written with; a number out of range throws
                // ArrayIndexOutOfBoundsException.
                request.setEventType(ContactEventType.values()[c.getInt(c.getColumnIndexOrThrow("status"))]);
                request.setReadStatus(ContactReadStatus.values()[c.getInt(c.getColumnIndexOrThrow("opt"))]);
                String time = c.getString(c.getColumnIndexOrThrow("time"));
                // A null time reads as 0.
                request.setTime(time == null ? 0 : Long.parseLong(time));
                list.add(request);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static SQLiteDatabase db() {
        return ImDatabase.getInstance().getDatabase();
    }
}
