package com.pelverix.util;

/** The fonts folder; PathUtil.init moves it with the root, as PathUtil.fontDir. */
public class PathConfig {

    public static volatile String FONT_DIR = PathUtil.fontDir;
}
