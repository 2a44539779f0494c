package com.pelverix.model;

import java.io.Serializable;

/** A notice of the VIP page. */
public class VipNotice implements Serializable {

    private static final long serialVersionUID = 1L;
}
