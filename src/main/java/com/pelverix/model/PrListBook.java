package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** A book of a list. */
public class PrListBook implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;
}
