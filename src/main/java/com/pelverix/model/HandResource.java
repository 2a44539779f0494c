/*
 * Pairs an int handType with a resource ID; the no-arg constructor leaves both zero, and nothing
 * in the class changes them after construction.
 */
package com.pelverix.model;

import java.io.Serializable;

public class HandResource implements Serializable {

	private static final long serialVersionUID = 1L;

	private int handType;

	private int resId;

	public HandResource() {
	}

	public HandResource(int handType, int resId) {
		super();
		this.handType = handType;
		this.resId = resId;
	}

	public int getHandType() {
		return handType;
	}

	public int getResId() {
		return resId;
	}

}
