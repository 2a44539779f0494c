/*
 * Wraps the list of ChapterContent2 entries that a reply returns for chapters read or bought.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/** Chapter texts of a reply (chapters read or bought). */
public class ChapterContentResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Returned as stored, with no copy and no null check.
     */
    private List<ChapterContent2> contentlist;

    public List<ChapterContent2> getContentlist() {
        return contentlist;
    }

    public void setContentlist(List<ChapterContent2> contentlist) {
        this.contentlist = contentlist;
    }
}
