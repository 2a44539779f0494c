package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** The "more" row of the new-user welfare page. */
public class WelfareMoreItem implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;
}
