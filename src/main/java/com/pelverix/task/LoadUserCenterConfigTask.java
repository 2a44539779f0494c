/*
 * Fetches a ReadStats value from the injected ServerApi during the background run, optionally
 * sleeping first, and keeps the delivered value for later reads through getConfig.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.ReadStats;
import app.api.ServerApi;

public class LoadUserCenterConfigTask extends BaseRoboAsyncTask<ReadStats> {

	@Inject
	ServerApi configService;

	private ReadStats config;
	
	private boolean loaded = false;
	
	public LoadUserCenterConfigTask(Context context) {
		super(context);
	}
	
	/**
	 * Milliseconds to sleep before the request; zero or a negative value means no wait, which is
	 * the case with the one-argument constructor.
	 */
	long delay=0;

	public LoadUserCenterConfigTask(Context context,long delay) {
		super(context);
		this.delay=delay;
	}
	
	@Override
	protected ReadStats run() throws Exception {
		return loadConfig();
	}

	protected ReadStats loadConfig() throws Exception {
		if(delay>0){
			Thread.sleep(delay);
		}
		return configService.loadUserInfo();
	}
	
	@Override
	protected void onSuccess(ReadStats t) throws Exception {
		this.setConfig(t);
	}

	/**
	 * The value is stored only after the base success handling returns without throwing, so
	 * getConfig stays null until then.
	 */
	protected void setConfig(ReadStats config) throws Exception {
		super.onSuccess(config);
		this.config = config;
	}
	
	public ReadStats getConfig() {
		return config;
	}
	
	
}
