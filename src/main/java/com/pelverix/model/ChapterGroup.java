package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** A group of chapters of the batch download list. */
public class ChapterGroup implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;
}
