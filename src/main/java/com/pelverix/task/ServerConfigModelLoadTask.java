/*
 * Fetches display flags from BookStoreApi.getShowSearchConfig and stores them in UserManager,
 * returning no value.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.ShowFlags;
import com.pelverix.util.UserManager;
import app.api.BookStoreApi;

public class ServerConfigModelLoadTask extends BaseRoboAsyncTask {

	@Inject
	BookStoreApi serverConfigService;

	public ServerConfigModelLoadTask(Context context) {
		super(context);
	}

	@Override
	public Object run() throws Exception {
		return loadServerConfig();
	}


	@Override
	protected boolean isOpened() {
		return false;
	}

	public Void loadServerConfig() throws Exception {
		ShowFlags flags = serverConfigService.getShowSearchConfig();
		// A null reply is ignored, so previously saved flags are not overwritten.
		if(flags!=null){
			UserManager.saveShowFlags(flags);
		}
		return null;
	}

}
