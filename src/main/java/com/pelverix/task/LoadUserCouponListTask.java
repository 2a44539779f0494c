/*
 * Fetches the signed-in account's coupon list as JSON, unwraps it, and totals the coupons of
 * entries whose status is 1. A missing account name, an unparsable reply, a status other than "1"
 * or an empty list each yields null.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.ResultWrapper;
import com.pelverix.model.CouponInfo;
import app.api.ReaderApi;
import kit.GsonUtil;
import kit.StringUtil;

import java.util.List;

public class LoadUserCouponListTask extends AccountAuthenticatedTask {

	@Inject
	ReaderApi userService;
	
	private int totalCoupon;
	
	public LoadUserCouponListTask(Context context) {
		super(context);
	}

	@Override
	protected Object run(Account account) throws Exception {
		return loadCouponList(account);
	}

	protected List<CouponInfo> loadCouponList(Account account) throws Exception {
		if(account==null ||StringUtil.isEmpty(account.name)){
			return null;
		}
		String json=this.userService.getCouponList(account.name);
		ResultWrapper<List<CouponInfo>> wrapper=null;
		try {
			// Parse errors are swallowed and leave wrapper null, so bad JSON ends as a null result
			// rather than a thrown exception.
			wrapper=GsonUtil.getGson().fromJson(json, new TypeToken<ResultWrapper<List<CouponInfo>>>(){}.getType());
		} catch (Exception e) {
		}
		if(wrapper==null){
			return null;
		}
		// The status is normalised by StringUtil before the check, and only the result "1" goes
		// on.
		String status= StringUtil.replaceTrim_R_N(wrapper.getStatus());
		if(!"1".equals(status)){
			return null;
		}
		List<CouponInfo> couponInfoList=wrapper.getReturnJSON();
		if(couponInfoList==null || couponInfoList.size()==0){
			return null;
		}
		// The total is reset only on this path, so after any earlier null return it keeps its
		// previous value. Example: entries (status 1, 10), (status 0, 5) and (status 1, 3) give
		// 13.
		totalCoupon=0;
		for(CouponInfo info:couponInfoList){
			if(info.getStatus()==1){
				totalCoupon+=info.getCoupon();
			}
		}
		return couponInfoList;
	}
	
	public int getTotalCoupon() {
		return totalCoupon;
	}

	@Override
	public LoginLevel getCheckLoginLevel() {
		return LoginLevel.NORMAL;
	}

}
