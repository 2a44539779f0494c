/*
 * Posts today's check-in for the current user through ReaderApi.sign and keeps the user ID used
 * for the request.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.BuyInfo;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;
import app.api.ReaderApi;
import kit.StringUtil;

/**
 * 用户签到
 */
public class PostPunchTodayTask extends
		BaseRoboAsyncTask {

	@Inject
	ReaderApi userService;

	private String userId;
	public PostPunchTodayTask(Context context) {
		super(context);
	}

	@Override
	protected Object run() throws Exception {
		return loadPunchToday();
	}

	protected BuyInfo loadPunchToday() throws Exception {
		User user=UserManager.getCurrentUser();
		if(user==null){
			return null;
		}
		// The ID is stored before the emptiness check, so getUserId may return an empty value. It
		// stays null if there is no current user or if the run has not reached this point.
		userId=user.getUserID();
		if (StringUtil.isEmpty(userId)) {
			return null;
		}
		return userService.sign(userId);
	}

	public String getUserId() {
		return userId;
	}
}
