package com.pelverix.model;

/** The update check's reply: an AppUpdate under this name. */
public class AppUpdateInfo extends AppUpdate {

    private static final long serialVersionUID = 1L;
}
