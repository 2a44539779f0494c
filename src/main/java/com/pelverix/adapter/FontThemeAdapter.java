/*
 * Recycler adapter for the font theme list, which mixes divider rows with theme rows; each row's
 * model class picks its layout, and the view-type number chooses which holder is built.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.ah.NewRecyclerViewAdapter;
import com.pelverix.model.DividerItem;
import com.pelverix.model.FontThemeItem;

import app.ui.holder.DividerViewHolder;
import app.ui.holder.ThemeItemHolder;

public class FontThemeAdapter extends NewRecyclerViewAdapter<BaseItemHolder2>{

    public FontThemeAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(DividerItem.class, R.layout.item_font_theme_b_divider);
        addViewType(FontThemeItem.class,R.layout.item_font_theme);
    }

    @Override
    protected BaseItemHolder2 onCreateViewHolder(View itemView, Context context, int viewType) {
        // The check assumes the divider's type is numbered 0; any other type number, including
        // that of the theme rows, yields a ThemeItemHolder.
        if(viewType==0) return new DividerViewHolder(itemView,context);
        return new ThemeItemHolder(itemView,context);
    }

    @Override
    protected void onDestory() {
    }

}
