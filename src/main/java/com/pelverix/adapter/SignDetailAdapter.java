/*
 * Adapter for CardItem rows whose views are forced to a fixed width and full height. The width is
 * decided once in the constructor: MATCH_PARENT when fullWidth is true, otherwise the screen width
 * minus 36dp. createHolder applies that size to each inflated view before wrapping it in a
 * SignDetailHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.pelverix.R;
import com.pelverix.ah3.BaseListHolder;
import com.pelverix.ah3.RecyclerViewAdapter;

import holder.SignDetailHolder;
import app.response.CardItem;
import kit.DensityUtil;

public class SignDetailAdapter extends RecyclerViewAdapter {

    /**
     * Either MATCH_PARENT or a width in pixels. Example: if dip2px turns 36dp into 108px on a
     * screen 1080px wide, rows are 972px wide.
     */
    final int itemWidth;

    public SignDetailAdapter(Context context, boolean fullWidth) {
        super(context);
        if (fullWidth) {
            itemWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            DisplayMetrics outMetrics = new DisplayMetrics();
            DensityUtil.getDisplay(context).getMetrics(outMetrics);
            itemWidth = outMetrics.widthPixels - DensityUtil.dip2px(context, 36.0F);
        }
    }

    @Override
    protected void onInitLayouts() {
        addLayout(CardItem.class, R.layout.layout_sign_detail_active_item);
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected BaseListHolder onCreateHolder(View view, Context context, int layoutID) {
        // Delegates to createHolder so that the size is set on the view before the holder is
        // built.
        return createHolder(view, context, layoutID);
    }

    protected SignDetailHolder createHolder(View view, Context context, int layoutID) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A view without params gets new ones. Existing params are edited in place, which keeps
        // their subclass type.
        if (lp == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            lp.width = itemWidth;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return new SignDetailHolder(view, context);
    }

}
