package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** A sub-title row of the sign-in page. */
public class SubtitleItem implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;
}
