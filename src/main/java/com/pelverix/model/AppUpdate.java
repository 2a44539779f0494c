package com.pelverix.model;

import java.io.Serializable;

/** Whether a newer version of the app exists, and which. */
public class AppUpdate implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean isExist;
    private VersionInfo versionInfo;

    public boolean isExist() {
        return isExist;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }
}
