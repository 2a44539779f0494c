package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;

/** A list row with no data of its own. */
public class LineBItem extends PlaceholderModelOne implements AdapterItem {
}
