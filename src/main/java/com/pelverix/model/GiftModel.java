package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** A gift of the reading reward. */
public class GiftModel implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;
}
