package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;

/** A list row with no data of its own: a section gap (the big line of the setting lists). */
public class SectionGapItem extends PlaceholderModelOne implements AdapterItem {
}
