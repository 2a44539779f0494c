/*
 * A read-only search banner: type code, image, description, slot position, and optionally a book
 * and a landing target; buildUploadParams turns three of these into a statistics map.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** A banner of the search page. */
public class SearchBanner implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    private int type;
    private String img;
    private String desc;
    private int position;
    private Book book;
    private LandInfo land;

    public int getType() {
        return type;
    }

    public String getImg() {
        return img;
    }

    public String getDesc() {
        return desc;
    }

    public int getPosition() {
        return position;
    }

    public Book getBook() {
        return book;
    }

    public LandInfo getLand() {
        return land;
    }
    /** The stat parameters of the banner. */
    public Map<String, Object> buildUploadParams() {
        // Builds a fresh map on each call with keys type, title and position, where title takes
        // desc and the ints are boxed; e.g. type 2, desc "Hot", position 0 gives type=2,
        // title=Hot, position=0, and a null desc is stored as a null value.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("type", type);
        map.put("title", desc);
        map.put("position", position);
        return map;
    }
}
