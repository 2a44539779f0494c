package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;

import java.io.Serializable;

/** A row of the library's category list, shown with one large picture or with small ones. */
public abstract class CategoryItem implements AdapterItem, Serializable {

    public abstract boolean isSinglePic();
}
