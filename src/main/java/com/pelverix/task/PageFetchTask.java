/*
 * Requests one page of circle applications from the circle API, identified by page index and page
 * size, and returns the CircleApplyListResult.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import app.api.CircleApi;
import app.response.CircleApplyListResult;

public class PageFetchTask extends BaseRoboAsyncTask{
	
	@Inject
	CircleApi remoteService;
	/**
	 * Both values are passed to the API as given, with no range checks here.
	 */
	int pageIndex, pageSize;
	
	public PageFetchTask(Context context,int pageIndex, int pageSize) {
		super(context);
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}
	
	@Override
	protected Object run() throws Exception {
		return fetchPage();
	}
	
	protected CircleApplyListResult fetchPage() throws Exception {
		return remoteService.getCircleApplyList(pageIndex, pageSize);
	}
	
}
