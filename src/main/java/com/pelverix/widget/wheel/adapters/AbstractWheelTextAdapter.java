package com.pelverix.widget.wheel.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/** The items of a WheelView as text: one centred TextView per item, styled by configureTextView. */
public abstract class AbstractWheelTextAdapter {

    protected final Context context;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract int getCount();

    protected abstract CharSequence getItemText(int index);

    /** Styles each item's view; the default leaves it as made. */
    protected void configureTextView(TextView view) {
    }

    /** The view of the item at the given index. */
    public View getItem(int index) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText(getItemText(index));
        configureTextView(view);
        return view;
    }
}
