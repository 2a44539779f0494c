package com.pelverix.model;

import java.io.Serializable;

/** A newer version of the app. */
public class AppUpdate implements Serializable {

    private static final long serialVersionUID = 1L;
}
