package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** A chapter row that leads somewhere. */
public class LandChapterItem implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;
}
