package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** The navigation row of the community page. */
public class NavItem implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;
}
