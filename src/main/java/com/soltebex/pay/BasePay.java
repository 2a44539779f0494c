/*
 * Base for payment implementations. It holds the activity through a weak reference and gives
 * default no-op results for auth, URL interception and the service callback.
 */
package com.soltebex.pay;

import android.app.Activity;

import java.lang.ref.WeakReference;

public abstract class BasePay implements SXPay {

	public final static int ALIPAY = 0x0;
	public final static int WEIXIN = 0x1;
	public final static int YUN_PAY = 0x4;
	private final WeakReference<Activity> wrAct;

	public BasePay(Activity activity) {
		wrAct = new WeakReference<>(activity);
	}

	/**
	 * Returns null once the activity has been garbage-collected.
	 */
	public final Activity getActivity() {
		return wrAct.get();
	}

	@Override
	public Object auth(Object... objects) {
		return null;
	}

	@Override
	public Object payInterceptorWithUrl(Object... objects) {
		return null;
	}

	@Override
	public void handPaypalService(boolean success) {
	}

}
