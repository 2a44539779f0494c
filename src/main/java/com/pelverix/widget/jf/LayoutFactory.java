package com.pelverix.widget.jf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The inflater factory that the app's activities and application install on their inflaters; it
 * leaves the creation of every view to the inflater itself (returns null).
 */
public class LayoutFactory implements LayoutInflater.Factory {

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return null;
    }
}
