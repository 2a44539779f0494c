/*
 * Sends the two strings to the user service's changeCircleNotice call, userName first and phone
 * second, and returns its ResultResponse. getPhone returns the second value for the result
 * handler.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.ResultResponse;
import app.api.ServerApi;

public class UserNameLookupTask extends BaseRoboAsyncTask{
	
	private String userName,phone;
	
	@Inject
	ServerApi userService;
	
	public UserNameLookupTask(Context context,String userName,String phone) {
		super(context);
		this.userName = userName;
		this.phone = phone;
	}
	
	@Override
	protected Object run() throws Exception {
		return fetchUserInfo();
	}
	
	protected ResultResponse fetchUserInfo() throws Exception {
		return userService.changeCircleNotice(userName, phone);
	}
	
	public String getPhone() {
		return phone;
	}
	
}
