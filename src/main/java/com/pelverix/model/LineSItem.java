package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;

/** A list row with no data of its own: a divider (the small line of the setting lists). */
public class LineSItem extends PlaceholderModelTwo implements AdapterItem {
}
