/*
 * Person home page adapter that shows data rows with item_person_home_page and a final footer row
 * built from the base adapter's footer view. getItemViewType returns 1 for the footer and 0 for
 * every other position. createHolder maps those types to a PersonHomeHolder, marking the footer
 * one with setFooter. Both onBindViewHolder and onBindItemHolder go through bindHolder, which
 * skips the footer and shifts positions past any headers before setting data.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pelverix.R;
import com.pelverix.ah1.BaseRecyclerViewAdapter;
import com.pelverix.ah1.BaseRecyclerViewHolder;

import app.ui.holder.PersonHomeHolder;

public class PersonHomePageAdapter extends BaseRecyclerViewAdapter {

    private int mode=0;

    public PersonHomePageAdapter(Context context,int mode) {
        super(context);
        this.mode=mode;
    }

    @Override
    public void onBindItemHolder(BaseRecyclerViewHolder holder, int position) {
        bindHolder((PersonHomeHolder)holder,position);
    }

    @Override
    protected BaseRecyclerViewHolder onCreateItemHolder(ViewGroup parent, int type) {
        return createHolder(parent, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PersonHomeHolder)holder,position);
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? 1 : 0;
    }

    protected PersonHomeHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View v = inflater.inflate(R.layout.item_person_home_page, parent, false);
            return new PersonHomeHolder(v, getContext(),mode);
        } else if (viewType == 1) {
            PersonHomeHolder vh = new PersonHomeHolder(getFooterView(), getContext(),mode);
            vh.setFooter(true);
            return vh;
        }
        // Any other view type yields no holder.
        return null;
    }

    public void bindHolder(PersonHomeHolder holder, int position) {
        if (isFooter(position)) {
            return;
        }

        // Calls the base bind directly rather than this class's onBindItemHolder override, which
        // would call bindHolder again and loop.
        super.onBindItemHolder(holder, position);
        // Adapter positions count headers first. Example: with 2 headers, position 5 reads item 3.
        int realPosition = position;
        if (getHeaderCount() > 0) {
            realPosition = position - getHeaderCount();
        }
        holder.setData(getItem(realPosition));

    }
}
