/*
 * Wraps the list of search hot words; the getter returns it as stored, or null if it was never
 * set.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * 热词集合
 * */
public class HotWordList implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<HotWord> searchHotWords;

    public List<HotWord> getSearchHotWords() {
        return searchHotWords;
    }
}
