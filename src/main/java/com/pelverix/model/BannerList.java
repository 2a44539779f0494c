/*
 * Wraps a list of BannerItem3 entries in the field trumpetses, exposed only through its getter.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class BannerList implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<BannerItem3> trumpetses;

	public List<BannerItem3> getTrumpetses() {
		return trumpetses;
	}

}
