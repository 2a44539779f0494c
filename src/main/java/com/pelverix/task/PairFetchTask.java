/*
 * Sends a name and a value to the user service's changeCircleName call and returns its
 * ResultResponse. getValue hands the sent value back to whoever handles the result.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.ResultResponse;
import app.api.ServerApi;

public class PairFetchTask extends BaseRoboAsyncTask{
	
	private String name,value;
	
	@Inject
	ServerApi userService;
	
	public PairFetchTask(Context context,String name,String value) {
		super(context);
		this.name = name;
		this.value = value;
	}
	
	@Override
	protected Object run() throws Exception {
		return fetchValue();
	}
	
	protected ResultResponse fetchValue() throws Exception {
		return userService.changeCircleName(name, value);
	}
	
	public String getValue() {
		return value;
	}
	
}
