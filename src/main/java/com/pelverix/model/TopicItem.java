/*
 * A read-only community topic: a title and a LandInfo landing target; nothing here assigns either
 * field, so both stay null unless filled reflectively.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** A topic of the community page. */
public class TopicItem implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private LandInfo land;

    public String getTitle() {
        return title;
    }

    public LandInfo getLand() {
        return land;
    }
}
