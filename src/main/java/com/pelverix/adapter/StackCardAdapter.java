/*
 * Feeds a StackCardsView from a list of BaseCardItem cards. Each card supplies its own view, swipe
 * direction, dismiss direction, fast-dismiss flag and maximum rotation, which the overrides below
 * read by position. addCards appends cards and reports a full change; removeCard drops one card
 * and reports that single removal.
 */
package com.pelverix.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.pelverix.widget.cardview.BaseCardItem;
import com.pelverix.widget.cardview.StackCardsView;

import java.util.ArrayList;
import java.util.List;

public class StackCardAdapter extends StackCardsView.Adapter {

    /**
     * Created lazily by the first non-empty addCards call. Until then it stays null and getCount
     * reports 0.
     */
    private List<BaseCardItem> cards;

    public void addCards(List<BaseCardItem> list) {
        // A null or empty list is ignored, so this method never creates an empty list.
        int size = list == null ? 0 : list.size();
        if (size == 0) {
            return;
        }
        if (cards == null) {
            cards = new ArrayList<>(size);
        }
        cards.addAll(list);
        notifyDataSetChanged();
    }

    public void removeCard(int index) {
        // Out-of-range indexes are ignored. This reads cards.size(), so cards must already have
        // been created by addCards.
        if(index<cards.size()&&index>=0){
            cards.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * Returns null when there are no cards or the index is outside 0 to size-1. Example: with 3
     * cards, index 3 returns null.
     */
    public BaseCardItem getCard(int index){
        if(cards==null||cards.size()==0){
            return null;
        }
        if(index<=(cards.size()-1)&&index>=0){
            return cards.get(index);
        }
        return null;
    }

    @Override
    public int getCount() {
        return cards == null ? 0 : cards.size();
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // position must lie in 0 to getCount()-1. The card receives the recycled view v and the
        // parent and returns the view to show.
        BaseCardItem card = cards.get(position);
        return card.getView(v, parent);
    }

    @Override
    public int getSwipeDirection(int position) {
        BaseCardItem card = cards.get(position);
        return card.swipeDir;
    }

    @Override
    public int getDismissDirection(int position) {
        BaseCardItem card = cards.get(position);
        return card.dismissDir;
    }

    @Override
    public boolean isFastDismissAllowed(int position) {
        BaseCardItem card = cards.get(position);
        return card.fastDismissAllowed;
    }

    @Override
    public int getMaxRotation(int position) {
        BaseCardItem card = cards.get(position);
        return card.maxRotation;
    }

}
