/*
 * Builds payment objects by reflection from fully qualified class names, so each implementation
 * class is found only at run time. Every factory method goes through one helper, and each helper
 * call fails with an exception if the class cannot be built.
 */
package com.soltebex.pay;

import android.app.Activity;

import java.lang.reflect.Constructor;

public class PayUtil {

	public static SXPay getSXPayByZFB(Activity activity) throws Exception{
		return getSXPayInstance("com.soltebex.pay.impl.PayImplByZFB", activity);
	}

	public static SXPay getSXPayByQQWallet(Activity activity) throws Exception{
		return getSXPayInstance("com.soltebex.pay.impl.PayImplByQQWallet", activity);
	}
		
	public static SXPay getSXPayByPaypal(Activity activity) throws Exception{
		return getSXPayInstance("com.soltebex.pay.impl.PayImplByPP", activity);
	}
	
	public static SXPay getSXPayByUnion(Activity activity) throws Exception{
		return getSXPayInstance("com.soltebex.pay.impl.PayImplByUnionPay", activity);
	}
	
	public static SXPay getSXPayByWx(Activity activity) throws Exception{
		return getSXPayInstance("com.sx.wxpay.WXPayImp", activity);
	}

	/**
	 * The class must exist, have a public constructor that takes an Activity, and extend BasePay.
	 * Otherwise Class.forName, getConstructor or the cast throws, and the exception is passed to
	 * the caller.
	 */
	private static BasePay getSXPayInstance(String classFullName, Activity activity) throws Exception{
		Class<?> cls=Class.forName(classFullName);
		Constructor<?> con = cls.getConstructor(new Class[]{Activity.class});
		Object object =con.newInstance(new Object[]{activity});
		return (BasePay)object;
	}
}
