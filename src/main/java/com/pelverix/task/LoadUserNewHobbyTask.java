/*
 * Fetches the user's monthly preference from ReaderApi at most once per 30 days per user outside
 * debug mode, and records the fetch time in UserManager. Returns -2 when there is no user ID and
 * -1 when the last fetch is too recent.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.User;
import com.pelverix.model.GlobalConfig;
import com.pelverix.util.UserManager;
import app.api.ReaderApi;
import kit.StringUtil;

/**
 * 用户月度兴趣获取(注意：30天内只获取一次)
 */
public class LoadUserNewHobbyTask extends
		BaseRoboAsyncTask {

	@Inject
	ReaderApi userService;

	public LoadUserNewHobbyTask(Context context) {
		super(context);
	}

	@Override
	protected Object run() throws Exception {
		return loadNewHobby();
	}

	protected Integer loadNewHobby() throws Exception {
		User user = UserManager.getCurrentUser();
		String useId = user != null ? user.getUserID() : null;
		if (StringUtil.isEmpty(useId)) {
			return -2;
		}
		if (!GlobalConfig.isDebugModel()) {
			long lastTime = UserManager.getHobbyTime(useId);
			// The absolute difference also counts a stored time in the future as recent. The long
			// literal keeps the product, 2,592,000,000 ms, from overflowing int.
			long time = Math.abs(System.currentTimeMillis() - lastTime);
			boolean lessMonth=time < (1000l * 60 * 60 * 24 * 30);
			if (lessMonth) {
				return -1;
			}
		}
		int hobby = userService.getMonthPrefer();
		// The time is saved only after the request succeeds, so a thrown error lets the next run
		// retry.
		UserManager.saveHobbyTime(useId, System.currentTimeMillis());
		return hobby;
	}

}
