/*
 * Carries one ad entry built through the four-argument constructor; of its four values only the ad
 * type can be read back, through getAdvType.
 */
package com.pelverix.model;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.yq.adt.Adv_Type;

import java.io.Serializable;

public class AdItem2 implements Serializable {

	private static final long serialVersionUID = 1L;

	private String advTitle;

	private Adv_Type advType;

	private String img;

	/**
	 * Transient, so Java serialization skips this view and a deserialized copy holds null here.
	 */
	private transient NativeExpressADView gdtView;

	public AdItem2() {

	}

	public AdItem2(String advTitle, Adv_Type advType, String img, NativeExpressADView gdtView) {
		super();
		this.advTitle = advTitle;
		this.advType = advType;
		this.img = img;
		this.gdtView = gdtView;
	}

	public Adv_Type getAdvType() {
		return advType;
	}

}
