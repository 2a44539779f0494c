/*
 * Adapter list item for an advertisement slot, holding a type string, a title and the View to
 * show.
 */
package com.pelverix.model;

import android.view.View;

import com.core.sdk.ui.adapter.AdapterItem;

import java.io.Serializable;

public class AdvItem implements AdapterItem, Serializable {

	private static final long serialVersionUID = 1L;

	private String type;

	private String davTitle;

	/**
	 * transient keeps the View out of Java serialization, so a deserialized item has advView null
	 * until setAdvView is called again.
	 */
	private transient View advView;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDavTitle() {
		return davTitle;
	}

	public void setDavTitle(String davTitle) {
		this.davTitle = davTitle;
	}

	public View getAdvView() {
		return advView;
	}

	public void setAdvView(View advView) {
		this.advView = advView;
	}

}
