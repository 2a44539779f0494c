package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** A book rewarded by readers. */
public class GrantedBookItem implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;
}
