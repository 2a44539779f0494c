/*
 * Calls the circle API's createCycle with the book ID and the given list of IDs, and returns the
 * IdResult from that request.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import app.api.CircleApi;
import app.response.IdResult;

import java.util.List;

public class ListQueryTask extends BaseRoboAsyncTask{
	
	@Inject
	CircleApi remoteService;
	String bookId;
	/**
	 * A raw list, handed to the API exactly as received.
	 */
	List ids;
	
	public ListQueryTask(Context context,String bookId,List ids) {
		super(context);
		this.bookId = bookId;
		this.ids = ids;
	}
	
	@Override
	protected Object run() throws Exception {
		return fetchList();
	}
	
	protected IdResult fetchList() throws Exception {
		return remoteService.createCycle(bookId, ids);
	}
	
}
