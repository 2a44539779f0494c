package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** A category of the library. */
public class BookCategory implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;
}
