/*
 * Read-only pair of a big-tag type string and a URL, both null on a default-constructed instance.
 */
package com.pelverix.model;

import java.io.Serializable;

public class BigTag implements Serializable {

	private static final long serialVersionUID = 1L;

	private String bigTagType;

	private String url;

	public String getBigTagType() {
		return bigTagType;
	}

	public String getUrl() {
		return url;
	}
}
