/*
 * Adapter item for one recharge choice. Text, count and startIndex are fixed by the three-argument
 * constructor, and coupon text, old and new prices and discount text are set afterwards.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;

public class RechargeOption implements AdapterItem {
	/**
	 * This field is package-private, unlike the rest, so code in com.pelverix.model can read it
	 * directly.
	 */
	String text;
	
	private String couponText;
	
	private int oldPrice;
	
	private int newPrice;
	
	private int imgResourceId;
	
	private int count;
	
	private String discountText;// 折扣
	
	private int startIndex;
	
	public String getText() {
		return text;
	}

	public int getImgResourceId() {
		return imgResourceId;
	}

	public int getCount() {
		return count;
	}
	
	public RechargeOption(String text, int count, int startIndex) {
		this.text=text;
		this.count=count;
		this.startIndex = startIndex;
	}

	/**
	 * Leaves text null and every number zero; count, startIndex and imgResourceId have no setters,
	 * so they stay zero.
	 */
	public RechargeOption() {
		
	}

	public String getCouponText() {
		return couponText;
	}

	public void setCouponText(String couponText) {
		this.couponText = couponText;
	}

	public int getNewPrice() {
		return newPrice;
	}

	public void setNewPrice(int newPrice) {
		this.newPrice = newPrice;
	}

	public int getOldPrice() {
		return oldPrice;
	}

	public void setOldPrice(int oldPrice) {
		this.oldPrice = oldPrice;
	}

	public String getDiscountText() {
		return discountText;
	}

	public void setDiscountText(String discountText) {
		this.discountText = discountText;
	}

	public int getStartIndex() {
		return startIndex;
	}
	
}
