package com.pelverix.model;

import bookmodels.LandTarget;

/**
 * Public fields with no accessors. Readers must handle either being null.
 */
public class LandImage {
    public String img;
    public LandTarget land;
}
