package com.pelverix.model;

/** A special series of books: a SeriesInfo under this name. */
public class SpecialSeries extends SeriesInfo {

    private static final long serialVersionUID = 1L;

    public SpecialSeries(String seriesID, String seriesName) {
        super(seriesID, seriesName);
    }

    public SpecialSeries() {
    }
}
