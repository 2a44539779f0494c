/*
 * Recycler adapter for a private library list. Every BookItem is shown with
 * item_private_library_layout and bound by a PrivateLibraryHolder that receives the editable flag
 * fixed at construction.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.ah.NewRecyclerViewAdapter;

import com.pelverix.model.BookItem;
import holder.PrivateLibraryHolder;

public class PrivateLibraryAdapter extends NewRecyclerViewAdapter {


    private boolean editable;

    public PrivateLibraryAdapter(Context context,boolean editable) {
        super(context);
        this.editable=editable;
    }

    @Override
    protected void onInitLayouts() {
        addLayout(BookItem.class, R.layout.item_private_library_layout);
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected BaseItemHolder2 onCreateHolder(View v, Context context,int type) {
        // Only one layout is registered, so the type argument is ignored.
        return new PrivateLibraryHolder(v,context,editable);
    }
}
