/*
 * VIP product option with a day count, price, labels and identifiers. toVipRechargeItem copies it
 * into the VipRechargeItem list model, and both types build the same primary key from the day
 * count and product ID.
 */
package com.pelverix.model;

import java.io.Serializable;

public class VipProduct implements Serializable {

	private static final long serialVersionUID = 1L;

	private int count;// 会员天数

	private double money;// 会员价格

	private String title;// 标题

	private String cornerMark;// 角标

	private String productId;// 产品Id

	private String type;// 类型

	private String annotation;// 注释

	private int configType;// 后台渠道配置

	private String orderType;

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getConfigType() {
		return configType;
	}

	public void setConfigType(int configType) {
		this.configType = configType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCornerMark() {
		return cornerMark;
	}

	public void setAnnotation(String annotation) {
		this.annotation = annotation;
	}

	public String getPrimaryKey() {
		// Joins count and productId as text, so 30 and p1 give 30p1, matching getPrimaryKey of the
		// converted item.
		return count + productId;
	}

	public VipRechargeItem toVipRechargeItem() {
		int dayNum = this.count;
		double newPrice = this.money;

		// cornerMark has no counterpart in VipRechargeItem and is left behind.
		VipRechargeItem vipRechargeItem = new VipRechargeItem();
		vipRechargeItem.setDayNum(dayNum);
		// Narrows the double price to float, so the copy holds the nearest float value rather than
		// the exact double.
		vipRechargeItem.setNewPrice((float) newPrice);
		vipRechargeItem.setLevelName(title);
		vipRechargeItem.setProductId(productId);
		vipRechargeItem.setAnnotation(annotation);
		vipRechargeItem.setConfigType(configType);
		vipRechargeItem.setOrderType(orderType);
		vipRechargeItem.setType(type);
		return vipRechargeItem;
	}

}
