package com.pelverix.model;

import java.io.Serializable;

/** The result of a purchase. */
public class BuyResult implements Serializable {

    private static final long serialVersionUID = 1L;
}
