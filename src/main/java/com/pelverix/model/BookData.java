package com.pelverix.model;

import java.io.Serializable;

/** A book and its chapter content. */
public class BookData implements Serializable {

    private static final long serialVersionUID = 1L;
}
