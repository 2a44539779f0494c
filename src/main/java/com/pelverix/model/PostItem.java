/*
 * A read-only community post: id, a layout code, image addresses and a landing target. The imgs
 * list is returned as held, so callers edit the same list.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;
import java.util.List;

/** A post of the community page. */
public class PostItem implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private int layout;
    private List<String> imgs;
    private LandInfo land;

    public String getId() {
        return id;
    }

    public int getLayout() {
        return layout;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public LandInfo getLand() {
        return land;
    }
}
