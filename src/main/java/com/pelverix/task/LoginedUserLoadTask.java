/*
 * Loads a user list through ReaderApi.getUsersByIdfa. Any exception is printed and swallowed, so a
 * failure gives a null list rather than an error.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.User;
import app.api.ReaderApi;

import java.util.List;

public class LoginedUserLoadTask extends BaseRoboAsyncTask {
	@Inject
	ReaderApi userService;


	public LoginedUserLoadTask(Context context) {
		super(context);
	}

	@Override
	public Object run() throws Exception {
		return loadLoggedInUsers();
	}

	public List<User> loadLoggedInUsers() throws Exception {
		List<User> list=null;
		try{
			list=userService.getUsersByIdfa();
		}catch (Exception e){
			e.printStackTrace();
		}
		return list;
	}
}
