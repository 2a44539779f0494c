/*
 * Sends the book ID and flag to the user service's dissolveOrExitCircle call and returns its
 * ResultResponse. getFlag lets whoever handles the result see which flag was sent.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.ResultResponse;
import app.api.ServerApi;

public class FlaggedRecordTask extends BaseRoboAsyncTask{
	
	private String bookId;
	private boolean flag;
	
	@Inject
	ServerApi userService;
	
	public FlaggedRecordTask(Context context,String bookId,boolean flag) {
		super(context);
		this.bookId = bookId;
		this.flag = flag;
	}
	
	@Override
	protected Object run() throws Exception {
		return fetchRecord();
	}
	
	protected ResultResponse fetchRecord() throws Exception {
		return userService.dissolveOrExitCircle(bookId, flag);
	}
	
	public boolean getFlag() {
		return flag;
	}
	
}
