/*
 * Carries one list of series items and an isEnd flag, both readable only through getters.
 */
package com.pelverix.model;

import series.SeriesItem;

import java.io.Serializable;
import java.util.List;

public class SeriesListResult implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean        isEnd;
	/**
	 * Null when no list was loaded.
	 */
	private List<SeriesItem>   seriess;
	/**
	 * @return isEnd
	 */
	public boolean isEnd() {
		return isEnd;
	}
	/**
	 * @return seriess
	 */
	public List<SeriesItem> getSeriess() {
		return seriess;
	}
}
