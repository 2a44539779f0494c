/*
 * Holds the title and landing info for a tag's "more" link.
 */
package com.pelverix.model;

import java.io.Serializable;

public class BookTagMore implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private LandInfo land;
	public String getTitle() {
		return title;
	}

    /**
     * Returns the land field under the name getLandModel.
     */
    public LandInfo getLandModel() {
        return this.land;
    }
}
