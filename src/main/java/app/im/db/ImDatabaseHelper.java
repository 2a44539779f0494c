/*
 * Keeps one process-wide SQLite helper for the IM store, whose file name comes from the current
 * user when the helper is built. getInstance creates it lazily, onCreate lays out four tables at
 * schema version 7, and onUpgrade patches older schemas. closeDatabase closes the connection and
 * clears the singleton, so the next getInstance opens a file named for whoever is logged in then.
 */
package app.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.pelverix.im.IMHelper;

public class ImDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Volatile so the double-checked lock in getInstance hands other threads a fully built helper.
	 */
	private static volatile ImDatabaseHelper instance;
	private ImDatabaseHelper(Context context) {
		// Version 7 is what onUpgrade compares oldVersion against, so raising it needs a matching
		// branch there.
		super(context,getDbName(),null,7);
	}

	public static ImDatabaseHelper getInstance(Context ctx) {

		// Use the application context, which will ensure that you 
		// don't accidentally leak an Activity's context.
		if (instance == null) {
			synchronized (ImDatabaseHelper.class) {
				if (instance == null) {
					instance = new ImDatabaseHelper(ctx.getApplicationContext());
				}
			}
		}
		return instance;
	}
	
	/**
	 * Evaluated only when the singleton is built: user "u1" gives "u1_im.db", and an empty name
	 * gives "tmp_im.db".
	 */
	private static String getDbName(){
		String userName=IMHelper.getInstance().getCurrentUser2().getUsername();
		if(TextUtils.isEmpty(userName))userName="tmp";
		return userName+"_im.db";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Create tables
		db.execSQL("CREATE TABLE uers (nick TEXT, avatar TEXT, friendship INTEGER, username TEXT PRIMARY KEY);");
		db.execSQL("CREATE TABLE new_friends_msgs (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, groupid TEXT, groupname TEXT, reason TEXT, status INTEGER, opt INTEGER, isInviteFromMe INTEGER, unreadMsgCount INTEGER, time TEXT, groupinviter TEXT); ");
		db.execSQL("CREATE TABLE pref (disabled_groups TEXT, disabled_ids TEXT);");
		db.execSQL("CREATE TABLE intent_friends_msgs (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, time TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each ALTER has its own try, so one that fails (for example because the column already
		// exists) is logged and the other still runs.
		if (oldVersion < 7) {
			try {
				db.execSQL("alter table new_friends_msgs add column opt integer");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				db.execSQL("alter table uers add column friendship integer");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Once instance is null, getInstance builds a new helper and reads the username again.
	 */
	public void closeDatabase(){
		if(instance!=null){
			try{
				instance.getWritableDatabase().close();
			}catch(Exception e){
				e.printStackTrace();
			}
			instance=null;
		}
	}

}
