/*
 * Wraps a list of SpecialTag entries, returned as stored.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class TagList implements Serializable{

    private static final long serialVersionUID = 1L;

    private List<SpecialTag> tags;

    public List<SpecialTag> getTags() {
        return tags;
    }
}
