/*
 * Holds one channel entry for display, adding a channel name, title, image string, landing info
 * and a single-picture flag to CategoryItem. It is a plain holder with no logic.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;

import java.io.Serializable;

public class ChannelItem2 extends CategoryItem {

	private String channelName;
	private String title;
	private String img;
	private LandInfo land;
	/**
	 * Defaults to false and changes only through setSinglePic; title, img and land have getters
	 * only, and no method in this class assigns them.
	 */
	private boolean isSinglePic=false;

	public String getChannelName() {
		return channelName;
	}
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	public String getTitle() {
		return title;
	}
	public boolean isSinglePic() {
		return isSinglePic;
	}
	public void setSinglePic(boolean isSinglePic) {
		this.isSinglePic = isSinglePic;
	}
	public String getImg() {
		return img;
	}

	public LandInfo getLand() {
		return land;
	}
}
