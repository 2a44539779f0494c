package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** A category tag of the search page. */
public class CategoryTag implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;
}
