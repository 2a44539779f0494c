/*
 * Fetches the VIP reminder configuration from the injected ServerApi on the background run. Errors
 * from the call propagate unchanged, and isOpened is overridden to return false.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.VipRemindConfig;
import app.api.ServerApi;

public class LoadVipRemindConfigTask extends BaseRoboAsyncTask {


	@Inject
	ServerApi configService;
	
	public LoadVipRemindConfigTask(Context context) {
		super(context);

	}

	@Override
	protected boolean isOpened() {
		return false;
	}

	@Override
	protected Object run() throws Exception {
		return loadVipRemindConfig();
	}
	
	protected VipRemindConfig loadVipRemindConfig() throws Exception{
		return this.configService.remindVip();
	}
	
}
