/*
 * Deletes one book's reading progress on the server for the logged-in user. When the book is not
 * in the local book table, it also deletes the local read record. Returns the server's result, or
 * false when the user ID or the book ID is empty.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.db.BookDao;
import com.pelverix.db.ReadRecordDao;
import app.api.ReaderApi;
import kit.StringUtil;

public class ReadRecordRemoveTask extends AccountAuthenticatedTask<Boolean> {

	@Inject
	ReaderApi cloudService;

	@Inject
	BookDao bookDao;

	@Inject
	ReadRecordDao readRecordDao;

	public ReadRecordRemoveTask(Context context, String bookId) {
		super(context);
		this.bookId = bookId;
	}

	@Override
	public LoginLevel getCheckLoginLevel() {
		return LoginLevel.HIGH;
	}

	private String bookId;

	@Override
	protected Boolean run(Account account) throws Exception {

		return this.removeReadRecord(account);
	}

	protected Boolean removeReadRecord(Account account) throws Exception {
		String userID=account.name;
		if(StringUtil.isEmpty(userID))
		{
			return false;
		}
		if(StringUtil.isEmpty(bookId))
		{
			return false;
		}

		Boolean b=cloudService.deleteBookProgress(userID,bookId);
		// The local record is removed only for books absent from the book table, whatever the
		// server answered.
		if(bookDao.getBook(bookId)==null)
		{
			this.readRecordDao.deleteReadRecord(bookId);
		}
		return b;
	}

}
