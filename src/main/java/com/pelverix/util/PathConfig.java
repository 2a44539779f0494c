package com.pelverix.util;

/** The fonts folder as a constant; see PathUtil.fontDir. */
public class PathConfig {

    public static final String FONT_DIR = PathUtil.fontDir;
}
