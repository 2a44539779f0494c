package com.pelverix.cartoon;

import android.content.Context;
import android.view.View;

import com.pelverix.base.BaseItemHolder2;
import com.pelverix.holder.ItemHolder;

/**
 * A row of the comic list. Besides binding, it learns when it comes on screen (onVisible) and
 * leaves it (onHidden), so pictures load only for rows being looked at.
 */
public abstract class CartoonBaseHolder extends BaseItemHolder2 {

    protected final String tag = getClass().getSimpleName();

    public CartoonBaseHolder(View root, Context ctx) {
        super(root, ctx);
    }

    @Override
    protected void bindData() {
        updateItem(getItem());
    }

    /** Shows a row's data; subclasses set their views before calling up. */
    public void updateItem(ItemHolder itemHolder) {
    }

    @Override
    protected void onRecycle() {
        super.onRecycle();
    }

    protected void onVisible() {
    }

    protected void onHidden() {
    }
}
