package com.pelverix.model;

import java.io.Serializable;

/** An apprentice bound by an invitation code. */
public class Apprentice implements Serializable {

    private static final long serialVersionUID = 1L;
}
