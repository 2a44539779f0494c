/*
 * Read-only banner entry pairing a title with its LandInfo; nothing in the class assigns either
 * field.
 */
package com.pelverix.model;

import java.io.Serializable;

public class BannerItem3 implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;

	private LandInfo land;

	public String getTitle() {
		return title;
	}

	public LandInfo getLand() {
		return land;
	}

}
