/*
 * Applies one change to page position records through the DAO and returns the DAO's Boolean
 * result. Two constructor values choose which change is made.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.PageInfoPositionRecordDao;

public class BookDeleteTask extends BaseRoboAsyncTask {
	
	String bookId;

	@Inject
	PageInfoPositionRecordDao bookOpDao;

	private boolean byBook;
	private String opType;

	public BookDeleteTask(Context context, String bookId,boolean byBook,String opType) {
		super(context);
		this.bookId = bookId;
		this.byBook=byBook;
		this.opType=opType;
	}

	@Override
	protected Object run() throws Exception {
		return this.executeOp();
	}

	protected Boolean executeOp() throws Exception {

		// opType "0" deletes records, and any other value marks their op state instead. byBook
		// decides whether bookId names a whole book or a single record. opType must not be null.
		if (this.opType.equals("0")){
			return byBook?bookOpDao.deleteByBookId(bookId):bookOpDao.deleteById(bookId);
		}else{
			return byBook?bookOpDao.updateOpStateOfBook(bookId):bookOpDao.updateOpState(bookId);
		}

	}
	
	public boolean isByBook(){
		return this.byBook;
	}
}
