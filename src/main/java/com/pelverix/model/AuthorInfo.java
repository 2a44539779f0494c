/*
 * Read-only holder for an author's icon, name and introduction; it has no setters and only the
 * default constructor.
 */
package com.pelverix.model;

import java.io.Serializable;

public class AuthorInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String icon;

	private String author;

	private String intro;

	public String getIcon() {
		return icon;
	}

	public String getAuthor() {
		return author;
	}

	public String getIntro() {
		return intro;
	}
}
