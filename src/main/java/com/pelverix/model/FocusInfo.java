/*
 * Read-only holder of a single integer focus position, 0 on a default instance.
 */
package com.pelverix.model;

import java.io.Serializable;

public class FocusInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int focusPosition;

	public int getFocusPosition() {
		return focusPosition;
	}

}
