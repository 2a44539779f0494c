/*
 * Book-list row whose root view receives the ad's own view on each bind; the other lifecycle hooks
 * do nothing.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.model.AdvItem;

import holder.BookAdvHolder;
import viewholder.BaseViewHolder;

/** An ad row of a book list: the row's view holds the ad's own view. */
public class AdvViewHolder extends BaseViewHolder<AdapterItem, BookListViewHolder> {

    public AdvViewHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
    }

    @Override
    protected void onBindItem() {
        // Both casts must hold: the root view must be a ViewGroup and the item's data an AdvItem,
        // or a ClassCastException is thrown.
        BookAdvHolder.showAd((ViewGroup) getRootView(), (AdvItem) getItem().getData());
    }

    @Override
    protected void onRecycleItem() {
    }

    @Override
    protected void onResetViews() {
    }

    @Override
    protected void onDestroy() {
    }
}
