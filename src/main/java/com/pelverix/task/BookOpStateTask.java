/*
 * Deletes, or marks the op state of, a single page position record by ID, as chosen at
 * construction. It reports true once the DAO call returns.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.PageInfoPositionRecordDao;

public class BookOpStateTask extends BaseRoboAsyncTask {

	String id;
	Boolean isDelete = null;

	@Inject
	PageInfoPositionRecordDao bookOpDao;

	public BookOpStateTask(Context context, String id, boolean isDelete) {
		super(context);
		this.id = id;
		this.isDelete = isDelete;
	}

	@Override
	protected Object run() throws Exception {
		return this.executeOp();
	}

	protected Boolean executeOp() throws Exception {
		// isDelete is unboxed here. The DAO calls' own results are discarded, so true only means
		// that no exception was thrown.
		if (this.isDelete) {
			bookOpDao.deleteById(id);
		} else {
			bookOpDao.updateOpState(id);
		}
		return true;
	}

	@Override
	protected boolean isOpened() {
		return false;
	}
}
