package com.pelverix.cartoon;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/** Lays out comic pages one after another, vertically by default. */
public class CartoonLayoutManager extends LinearLayoutManager {

    public CartoonLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }
}
