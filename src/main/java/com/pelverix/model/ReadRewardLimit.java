/*
 * Tracks one day's reading-reward tallies: the date, claims taken, coins earned and uploads made.
 * It also holds a maximum time and an interval that together cap the uploads.
 */
package com.pelverix.model;

import java.io.Serializable;

public class ReadRewardLimit implements Serializable{
	private static final long serialVersionUID = 1L;
	private String date;//奖励日期
	private int number;//当日已领取次数
	private int goldCoin;//当日已获得金币总数
	private int uploadCount=0;//上报次数
	/**
	 * 最大间隔时间
	 */
	private int maxTime;
	/**
	 * 间隔时间
	 */
	private int spaceTime;

	public ReadRewardLimit(){
	}

	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public int getGoldCoin() {
		return goldCoin;
	}
	public void setGoldCoin(int goldCoin) {
		this.goldCoin = goldCoin;
	}
	public int getMaxTime() {
		return maxTime;
	}
	public void setMaxTime(int maxTime) {
		this.maxTime = maxTime;
	}
	public int getSpaceTime() {
		return spaceTime;
	}
	public void setSpaceTime(int spaceTime) {
		this.spaceTime = spaceTime;
	}
	/**
	 * Adds to the running total; a negative argument subtracts.
	 */
	public void plusCoin(int coin){
		this.goldCoin+=coin;
	}
	public void plusNumber(int number){
		this.number+=number;
	}
	public int getUploadCount() {
		return uploadCount;
	}
	public void setUploadCount(int uploadCount) {
		this.uploadCount = uploadCount;
	}
	
	public void plusUploadCount(int count){
		this.uploadCount+=count;
	}
	
	/**
	 * Full once uploads reach maxTime / spaceTime using integer division. For example, maxTime 300
	 * and spaceTime 70 give 4, so four uploads make it full. A spaceTime of 0 throws
	 * ArithmeticException.
	 */
	public boolean isFull(){
		return this.uploadCount>=(this.maxTime)/(this.spaceTime);
	}
}
