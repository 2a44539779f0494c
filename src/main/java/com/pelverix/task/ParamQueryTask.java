/*
 * Calls the circle API's inviteFriend with the keyword, the source ID and the flag, exactly as
 * given at construction, and returns the resulting ApiResponse.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.ApiResponse;
import app.api.CircleApi;

public class ParamQueryTask extends BaseRoboAsyncTask{
	
	@Inject
	CircleApi remoteService;
	String keyword, sourceId;
	boolean flag;
	
	public ParamQueryTask(Context context,String keyword, String sourceId,boolean flag) {
		super(context);
		this.keyword = keyword;
		this.sourceId = sourceId;
		this.flag = flag;
	}
	
	@Override
	protected Object run() throws Exception {
		return query();
	}
	
	protected ApiResponse query() throws Exception {
		return remoteService.inviteFriend(keyword, sourceId,flag);
	}
	
}
