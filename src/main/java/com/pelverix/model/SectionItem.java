/*
 * A section row with a title and optional description, both fixed at construction; the
 * one-argument constructor leaves desc null, so callers of getDesc must handle null.
 */
package com.pelverix.model;


/** A section title with an optional description. */
public class SectionItem extends SubtitleItem {

    private static final long serialVersionUID = 1L;

    private String title;
    private String desc;

    public SectionItem(String title) {
        this.title = title;
    }

    public SectionItem(String title, String desc) {
        this.title = title;
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
