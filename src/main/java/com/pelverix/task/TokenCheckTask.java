/*
 * Submits an application to a circle by passing the token to the circle API's applyToCircle call,
 * and returns its Boolean result.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import app.api.CircleApi;

public class TokenCheckTask extends BaseRoboAsyncTask{
	
	@Inject
	CircleApi remoteService;
	String token;
    private String password;
    private String extra;
	
	public TokenCheckTask(Context context,String token,String password,String extra) {
		super(context);
		this.token = token;
        this.password=password;
		this.extra = extra;
	}
	
	@Override
	protected Object run() throws Exception {
		return checkToken();
	}
	
	protected Boolean checkToken() throws Exception {
		return remoteService.applyToCircle(token);
	}
	
}
