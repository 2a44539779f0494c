/*
 * Abstract recycler adapter base that only narrows the holder type to ClassifyViewHolder
 * subclasses and passes the context on to NewRecyclerViewAdapter.
 */
package com.pelverix.adapter;

import android.content.Context;

import app.ui.holder.ClassifyViewHolder;
import com.pelverix.ah.NewRecyclerViewAdapter;

public abstract class BaseClassifyAdapter<Holder extends ClassifyViewHolder> extends NewRecyclerViewAdapter<Holder>
{
    public BaseClassifyAdapter(Context context)
    {
        super(context);
    }


}
