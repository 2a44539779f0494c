/*
 * Wraps search results as a list of hobby categories.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class SearchResults implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<HobbyCategory> results;
	/**
	 * @return results
	 */
	public List<HobbyCategory> getResults() {
		return results;
	}
}
