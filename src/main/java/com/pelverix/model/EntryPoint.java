package com.pelverix.model;

/**
 * 充值进入入口统计数据
 */
public enum EntryPoint {
	
	/**
	 * none is the default, with value -1; the other constants map to 0 and 1.
	 */
	none(-1),// Default;
	
	/**
	 *"个人中心,0"
	 */
	ge_ren_zhong_xin(0),
	/**
	 * "开通VIP,1"
	 */
	open_vip(1);
	
	int value;
	
	EntryPoint(int v) {
		this.value=v;
	}
	
	/**
	 * 获取数值
	 * @return
	 */
	public int getValue(){
		return value;
	}

}
