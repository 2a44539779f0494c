package com.pelverix.model;

/** Whether a newer version of the app exists, and which: an UpdateResult, as SettingActivity reads it. */
public class AppUpdate extends UpdateResult {

    private static final long serialVersionUID = 1L;
}
