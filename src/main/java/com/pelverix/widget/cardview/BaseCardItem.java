package com.pelverix.widget.cardview;

import android.view.View;
import android.view.ViewGroup;

/** One card of a StackCardsView: its view, and how it may be swiped away. */
public abstract class BaseCardItem {

    /** The directions (StackCardsView.SWIPE_*) the card may be dragged in. */
    public int swipeDir = StackCardsView.SWIPE_ALL;

    /** The directions the card may be dismissed in. */
    public int dismissDir = StackCardsView.SWIPE_ALL;

    public boolean fastDismissAllowed = true;

    /** The card's largest rotation while dragged, in degrees. */
    public int maxRotation = 8;

    /** The card's view, made anew or from the given one. */
    public abstract View getView(View convertView, ViewGroup parent);
}
