package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/** Chapter texts of a reply. */
public class ChapterContentResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<ChapterContent> contentlist;

    public List<ChapterContent> getContentlist() {
        return contentlist;
    }
}
