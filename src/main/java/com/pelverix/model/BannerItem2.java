/*
 * A HomeItem extended with an insertion position that stays -1 unless a value is loaded.
 */
package com.pelverix.model;

import java.io.Serializable;

public class BannerItem2 extends HomeItem implements Serializable {

	private static final long serialVersionUID = 1l;

	private int position=-1; // 插入位置

	public int getPosition() {
		return position;
	}

}
