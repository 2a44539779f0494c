/*
 * Sends a book id and key to the server API and returns its Boolean answer; getBookId lets callers
 * match a finished task to its book.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import app.api.ServerApi;

public class ValidateTask extends BaseRoboAsyncTask<Boolean> {

	@Inject
	ServerApi accountService;

	private int bookId;
	private String key;

	public ValidateTask(Context context, int bookId, String key) {
		super(context);
		this.bookId = bookId;
		this.key = key;
	}

	@Override
	protected Boolean run() throws Exception {
		return checkBinding();
	}

	protected Boolean checkBinding() throws Exception {
		return accountService.getSigMobAdCall(bookId, key);
	}

	public int getBookId() {
		return bookId;
	}


}
