/*
 * Holds one action card for display: type, title, description and button text are fixed by the
 * constructor, while background color, night flag, icon and LandInfo can be changed later through
 * setters.
 */
package com.pelverix.model;

import android.graphics.Color;

/**
 * 活动卡片数据模型
 */
public class ActionCard {

	private int type;

	private String title;

	private String desc;

	private String button;

	private String icon;

	private int bgColor;

	private boolean isNight;

	private LandInfo landModel;

	/**
	 * 
	 * @param type
	 *            卡片类型
	 * @param title
	 *            卡片标题
	 * @param desc
	 *            卡片描述
	 * @param button
	 *            按钮显示文字
	 */
	public ActionCard(int type, String title, String desc, String button) {
		this.type = type;
		this.title = title;
		this.desc = desc;
		this.button = button;
		// Every new card starts with this color, parsed by Color.parseColor into a packed ARGB
		// int, and with isNight false until the setters change them.
		bgColor = Color.parseColor("#FFEAE0C6");
		isNight=false;
	}

	public int getBgColor() {
		return bgColor;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public boolean isNight() {
		return isNight;
	}

	public void setNight(boolean isNight) {
		this.isNight = isNight;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getButton() {
		return button;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public LandInfo getLandModel() {
		return landModel;
	}

	public void setLandModel(LandInfo landModel) {
		this.landModel = landModel;
	}

}
