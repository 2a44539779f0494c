package com.pelverix.im.domain;

import java.util.List;

/**
 * 环信id, 昵称, 头像
 */
public class Contacts {
	
	/**
	 * Public list of IMUser entries; null until assigned.
	 */
	public List<IMUser> users;
}
