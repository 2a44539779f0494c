/*
 * Read-only banner data holding an icon string and its LandInfo; buildTJMap wraps the icon in a
 * fresh map.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 首页banner实体
 */
public class BannerModel implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String icon;
	
	private LandInfo land;

	public String getIcon() {
		return icon;
	}

	public LandInfo getLand() {
		return land;
	}

	/**
	 * 构建统计参数
	 * @return
	 */
	public Map<String, String> buildTJMap(){
		// A new map is built on each call and holds one entry, url mapped to icon; a null icon is
		// stored as a null value.
		Map<String, String>	map=new HashMap<String, String>();
		map.put("url", icon);
		return map;
	}
}
