/*
 * Read-only wrapper around the list of primary Channel titles, null on a default instance.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class TitleList implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<Channel> primaryTitle;

	public List<Channel> getPrimaryTitle() {
		return primaryTitle;
	}
}
