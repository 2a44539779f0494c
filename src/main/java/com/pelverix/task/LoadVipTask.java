/*
 * Triggers the shared VIP sync from LoginTask with an empty ID and returns no value.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;
import kit.StringUtil;

public class LoadVipTask extends
		BaseRoboAsyncTask {

	public LoadVipTask(Context context) {
		super(context);
	}


	@Override
	protected Object run() throws Exception {
		return loadVip();
	}

	protected Void loadVip() throws Exception {
		User user = UserManager.getCurrentUser();
		// The sync runs only when a current user exists and that user's ID is empty; otherwise
		// nothing happens.
		if(user!=null && !StringUtil.isNotEmpty(user.getUserID())){
			LoginTask.syncVIPInfo("", true);
		}
		return null;
	}
}
