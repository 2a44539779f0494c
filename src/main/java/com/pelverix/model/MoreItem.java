package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** The "more" row of the sign-in page. */
public class MoreItem implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;
}
