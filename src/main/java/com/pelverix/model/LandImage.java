/*
 * Plain public pair of an image string and its landing info, with no accessors.
 */
package com.pelverix.model;


public class LandImage {
    public String img;
    public LandInfo land;
}
