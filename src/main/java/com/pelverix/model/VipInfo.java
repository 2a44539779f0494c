/*
 * VIP membership record with start, end and server times in milliseconds. getVipFreeTime turns the
 * time left before vipEndTime into whole days, rounded up, measured from the later of the device
 * clock and the server's timeNow.
 */
package com.pelverix.model;

import java.io.Serializable;

public class VipInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** vip用户id */
	private String userID;

	/** vip开始时间 */
	private long vipStartTime;

	/** vip结束时间 */
	private long vipEndTime;

	/** 服务器当前时间 */
	private long timeNow;

	/** vip信息最后更新时间 */
	private long lastUpdateTime;

	/**
	 * 返回VIP用户开始时间（毫秒）
	 * 
	 * @return
	 */
	public long getVipStartTime() {
		return vipStartTime;
	}

	/**
	 * 返回VIP用户结束时间（毫秒）
	 * 
	 * @return
	 */
	public long getVipEndTime() {
		return vipEndTime;
	}

	/**
	 * 获取vip用户ID
	 * 
	 * @return
	 */
	public String getUserID() {
		return userID;
	}

	/**
	 * 设置vip用户ID
	 * 
	 * @param userID
	 */
	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	/**
	 * Takes the later of System.currentTimeMillis and timeNow, so a device clock behind the server
	 * time cannot lengthen the remaining days.
	 */
	private long getVipTimeNow() {
		long t = System.currentTimeMillis();
		if (t < timeNow) {
			t = timeNow;
		}
		return t;
	}

	/**
	 * 返回没到期前VIP免费看书剩余天数
	 *
	 * @return
	 */
	public long getVipFreeTime() {
		long vipEndTime = getVipEndTime();
		// A start or end time of zero or less means no VIP period and yields 0.
		if (vipEndTime > 0 && getVipStartTime() > 0) {
			long vipTimeNow = getVipTimeNow();
			if (vipEndTime < vipTimeNow) {
				return 0;
			} else {
				long lastTime = vipEndTime - vipTimeNow;
				long day = lastTime / (24 * 60 * 60 * 1000);
				// Any partial day counts as a full one. For example, 36 hours left is 129600000
				// ms, which divides to 1 with 43200000 left over, giving 2, while exactly zero
				// left gives 0.
				if (lastTime % (24 * 60 * 60 * 1000) != 0) {
					day++;
				}
				return day;
			}
		} else {
			return 0;
		}
	}
}
