package com.pelverix.model;

import java.io.Serializable;

/** Reading time of a day. */
public class ReadTime implements Serializable {

    private static final long serialVersionUID = 1L;
}
