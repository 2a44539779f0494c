/*
 * A read-only filter tag: an id and a display name, neither of which is assigned by any code here.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** A tag of a book list filter. */
public class SpecialTag implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
