/*
 * Holds app-wide settings, each starting from the default written beside its field. Most fields
 * have only a getter, several have none, and lastUpdateTime is the only one with a setter, so no
 * other value can be changed through this class. Two reads are derived rather than stored:
 * showRestDialog joins two settings into one flag, and getYyShow with getYyClick pick one of five
 * numbered field pairs by index.
 */
package com.pelverix.model;

import java.io.Serializable;

import kit.StringUtil;

public class AppConfig implements Serializable {
	/**
	 * Set explicitly to 1, so adding or removing fields keeps older serialized copies readable
	 * under the default rules, while changing this number makes them unreadable.
	 */
	private static final long serialVersionUID = 1l;
	private String lastUpdateTime;
	private int inviteAwardMoney = 5;
	private int welfareVideoGold = 20;
	private int SignVideoGold = 20;
	private int c1001 = 60;
	private String c1002 = "97d67011895513f95df5ab98dd8c7f3c";
	private int c1003 = 24520;
	private String manBook;
	private String womanBook;
	private String publicBook;
	private int c1004 = 0;
	private int c1005 = 2;
	private int c1006 = 2;
	private int a27a = 5;
	private int a23 = 5;
	private int a24 = 9;
	private int a25 = 30;
	private int a26 = 25;
	private int a31 = 1;
	/** Opening a book from the shelf animates (1), as AppConfig2's a4. */
	private int a4 = 1;

	public int getA27a() {
		return a27a;
	}

	public int getA23() {
		return a23;
	}

	public int getA24() {
		return a24;
	}

	public int getA25() {
		return a25;
	}

	public int getA26() {
		return a26;
	}

	public int getA4() {
		return a4;
	}

	public int getInviteAwardMoney() {
		return inviteAwardMoney;
	}

	public String getManBook() {
		return manBook;
	}

	public String getWomanBook() {
		return womanBook;
	}

	public String getPublicBook() {
		return publicBook;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	private int b01 = 3500;
	private int toast_full_video_time = 0; // 免广结束多少小时/天内 弹窗
	private int toast_full_video_count = 0;// 赠送阅币满后 弹窗
	/**
	 * 172800000 ms is 48 hours, since 172800000 / 3600000 = 48; the l suffix keeps the literal a
	 * long.
	 */
	private long notifyCheckTime = 172800000l; // 通知检查时间 单位毫秒

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public int getSignVideoGold() {
		return SignVideoGold;
	}

	public int getC1001() {
		return c1001;
	}

	private int readingTimeToRest = 0;
	private int restTime = 15;
	private String restDialogLink = "";

	public int getReadingTimeToRest() {
		return readingTimeToRest;
	}

	public String getRestDialogLink() {
		return restDialogLink;
	}

	/**
	 * True only when readingTimeToRest is above 0 and restDialogLink passes StringUtil.isNotEmpty;
	 * with the default readingTimeToRest of 0 it is false whatever the link holds.
	 */
	public boolean showRestDialog() {
		return readingTimeToRest>0&&StringUtil.isNotEmpty(restDialogLink);
	}

	private int adVideoNumber = 3; // 阅读过程视频广告次数
	private int adMinutes = 15; // 离阅读开始时间多少分钟不再弹窗
	/**
	 * Float fields, so 19.9 and 9.9 are held as the nearest float values, not exact decimals.
	 */
	private float freeAdOriginalMonthlyPayment = 19.9f; // 免广价格 原价
	private float freeAdDiscountMonthlyPayment = 9.9f; // 折扣价格

	private int freeAdMins = 0; // 阅读多少分钟后给次免广

	public int getAdVideoNumber() {
		return adVideoNumber;
	}

	public int getAdMinutes() {
		return adMinutes;
	}


	public float getFreeAdDiscountMonthlyPayment() {
		return freeAdDiscountMonthlyPayment;
	}


	public int getToast_full_video_time() {
		return toast_full_video_time;
	}

	public int getToast_full_video_count() {
		return toast_full_video_count;
	}
	//免VIP
	private int freeSubscribeVip = 1;
	private int freeSubscribeVipDays = 3;
	private String freeSubscribeVipDesc = null;

	public int getFreeSubscribeVipDays() {
		return freeSubscribeVipDays;
	}


	public String getFreeSubscribeVipDesc() {
		return freeSubscribeVipDesc;
	}

	private int adVideoMins = 30;
	@SuppressWarnings("unused")
	private int adVideoNum = 100;

	private int yy_show_1 = 4;
	private int yy_click_1 = 1;
	private int yy_show_2 = 4;
	private int yy_click_2 = 1;
	private int yy_show_3 = 4;
	private int yy_click_3 = 1;
	private int yy_show_4 = 4;
	private int yy_click_4 = 1;
	private int yy_show_5 = 4;
	private int yy_click_5 = 1;


	public int getYy_show_1() {
		return yy_show_1;
	}

	public int getYy_click_1() {
		return yy_click_1;
	}

	public int getYy_show_2() {
		return yy_show_2;
	}

	public int getYy_click_2() {
		return yy_click_2;
	}

	public int getYy_show_3() {
		return yy_show_3;
	}

	public int getYy_click_3() {
		return yy_click_3;
	}

	public int getYy_show_4() {
		return yy_show_4;
	}

	public int getYy_click_4() {
		return yy_click_4;
	}

	public int getYy_show_5() {
		return yy_show_5;
	}

	public int getYy_click_5() {
		return yy_click_5;
	}

	/**
	 * Index 1 to 5 selects yy_show_1 to yy_show_5; any other index, such as 0 or 6, returns 0,
	 * which a caller cannot tell apart from a stored 0. With the defaults getYyShow(3) returns 4.
	 */
	public int getYyShow(int index){
		if(index==1)
			return getYy_show_1();
		if(index==2)
			return getYy_show_2();
		if(index==3)
			return getYy_show_3();
		if(index==4)
			return getYy_show_4();
		if(index==5)
			return getYy_show_5();
		return 0;
	}

	/**
	 * Same dispatch as getYyShow over the click fields: with the defaults getYyClick(2) returns 1
	 * and getYyClick(7) returns 0.
	 */
	public int getYyClick(int index){
		if(index==1)
			return getYy_click_1();
		if(index==2)
			return getYy_click_2();
		if(index==3)
			return getYy_click_3();
		if(index==4)
			return getYy_click_4();
		if(index==5)
			return getYy_click_5();
		return 0;
	}

	public int getC1005() {
		return c1005;
	}

	public int getC1006() {
		return c1006;
	}

	public int getA31() {
		return a31;
	}
}
