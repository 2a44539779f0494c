/*
 * Fetches a BeanCouponInfo from ReaderApi.getTimeExchangeCoupon as the background result. Errors
 * from the call propagate unchanged to the base task.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.BeanCouponInfo;
import app.api.ReaderApi;

public class ReadTimeExchangeCouponTask extends
		BaseRoboAsyncTask {

	@Inject
	ReaderApi userService;

	public ReadTimeExchangeCouponTask(Context context) {
		super(context);
	}

	@Override
	protected Object run() throws Exception {
		return loadExchangeCoupon();
	}

	protected BeanCouponInfo loadExchangeCoupon() throws Exception {
		return userService.getTimeExchangeCoupon();
	}

}
