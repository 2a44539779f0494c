package com.pelverix.widget.cardview;

import android.view.View;
import android.view.ViewGroup;

/** A stack of cards that are swiped away one by one; its Adapter supplies the cards. */
public class StackCardsView {

    public static final int SWIPE_LEFT = 1;

    public static final int SWIPE_RIGHT = 1 << 1;

    public static final int SWIPE_UP = 1 << 2;

    public static final int SWIPE_DOWN = 1 << 3;

    public static final int SWIPE_ALL = SWIPE_LEFT | SWIPE_RIGHT | SWIPE_UP | SWIPE_DOWN;

    /** The cards of a stack, with how each may be swiped; observers hear of changes. */
    public abstract static class Adapter {

        private final android.database.DataSetObservable observable = new android.database.DataSetObservable();

        public abstract int getCount();

        public abstract View getView(int position, View convertView, ViewGroup parent);

        public abstract int getSwipeDirection(int position);

        public abstract int getDismissDirection(int position);

        public abstract boolean isFastDismissAllowed(int position);

        public abstract int getMaxRotation(int position);

        public void registerDataSetObserver(android.database.DataSetObserver observer) {
            observable.registerObserver(observer);
        }

        public void unregisterDataSetObserver(android.database.DataSetObserver observer) {
            observable.unregisterObserver(observer);
        }

        public void notifyDataSetChanged() {
            observable.notifyChanged();
        }

        /** The card at the given position went away; the stack shows the next ones. */
        public void notifyItemRemoved(int position) {
            observable.notifyChanged();
        }
    }
}
