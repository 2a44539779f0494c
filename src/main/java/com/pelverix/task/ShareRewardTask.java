/*
 * Requests a GoldInfo share reward from the injected ServerApi on the background run, with
 * isOpened overridden to false. Errors from the call propagate unchanged.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.GoldInfo;
import app.api.ServerApi;

public class ShareRewardTask extends BaseRoboAsyncTask {

	@Inject
	ServerApi configService;

	public ShareRewardTask(Context context) {
		super(context);
	}

	@Override
	protected Object run() throws Exception {
		return loadShareReward();
	}
	
	protected GoldInfo loadShareReward() throws Exception{
		return this.configService.shareReward();
	}

	@Override
	protected boolean isOpened() {
		return false;
	}
	
}
