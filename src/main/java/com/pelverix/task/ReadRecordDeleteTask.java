/*
 * Logically deletes read records by ID through the read-record DAO and reports true once the call
 * returns without throwing.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.ReadRecordDao;

/***
 * 阅读记录删除任务
 * 
 */
public class ReadRecordDeleteTask extends BaseRoboAsyncTask {

	private String[] ids;

	/**
	 * Because this is varargs, a call with no IDs stores an empty array, which is passed to the
	 * DAO as is.
	 */
	public ReadRecordDeleteTask(Context context, String... ids) {
		super(context);
		this.ids = ids;
	}

	@Inject
	ReadRecordDao readRecordDao;

	@Override
	protected Object run() throws Exception {
		return this.deleteRecords();
	}

	protected Boolean deleteRecords() throws Exception {
		this.readRecordDao.deleteReadRecordLogically(this.ids);
		return true;
	}

}
