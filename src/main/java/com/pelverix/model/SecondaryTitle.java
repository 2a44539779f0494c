/*
 * Holds a secondary title entry with icon, name, landing info, id and weight, and can convert
 * itself into an IconItem.
 */
package com.pelverix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kit.Md5Util;
import kit.StringUtil;

public class SecondaryTitle implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Gson accepts icon or img for this field, and name or title for the next one.
	 */
	@SerializedName(alternate = {"img"}, value = "icon")
	private String icon;

	@SerializedName(alternate = {"title"},value = "name")
	private String name;

	private LandInfo land;

	private String id;

	private int weight;

	public String getIcon() {
		return icon;
	}

	public LandInfo getLand() {
		return land;
	}

	public String getId() {
		// With no id, the MD5 of icon becomes the id, so two entries that share an icon get the
		// same id.
		if(StringUtil.isEmpty(id)){
			return Md5Util.toMd5(icon);
		}
		return id;
	}

	public int getWeight() {
		return weight;
	}

	public IconItem toIcon(){
		IconItem iconItem=new IconItem();
		iconItem.setIcon(icon);
		iconItem.setLand(land);
		iconItem.setName(name);
		return iconItem;
	}

}
