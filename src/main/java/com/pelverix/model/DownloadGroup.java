package com.pelverix.model;

/** A group of chapters of the batch download list. */
public class DownloadGroup extends com.core.sdk.ui.adapter.ItemGroup {

    private static final long serialVersionUID = 1L;
}
