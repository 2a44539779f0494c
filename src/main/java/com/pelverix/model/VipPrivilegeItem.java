package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** A privilege row of the VIP page. */
public class VipPrivilegeItem implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;
}
