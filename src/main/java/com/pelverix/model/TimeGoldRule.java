/*
 * Immutable pairing of a time value with a gold amount.
 */
package com.pelverix.model;

public class TimeGoldRule{
	private int time;
	private int gold;
	public TimeGoldRule(int time,int gold){
		this.time=time;
		this.gold=gold;
	}
	public int getTime() {
		return time;
	}
	public int getGold() {
		return gold;
	}
	
}
