/*
 * Builds the settings list from four row model classes, each with its own layout: plain items,
 * toggles and two kinds of line rows. createHolder picks the holder by instanceof, and everything
 * else falls through to the default setting holder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.ah.NewBaseViewAdapter;
import com.pelverix.model.CheckableItem;
import com.pelverix.model.PlaceholderModelOne;
import com.pelverix.model.PlaceholderModelTwo;
import com.pelverix.model.SimpleItem;

import holder.SettingDefaultHolder;
import holder.SettingLineBHolder;
import holder.SettingLineSHolder;
import holder.SettingToggleHolder;

public class SettingAdapter extends NewBaseViewAdapter {

    @Override
    protected void initViewTypes() {
        addViewType(SimpleItem.class, R.layout.item_setting);
        addViewType(CheckableItem.class, R.layout.item_setting_toggle);
        addViewType(PlaceholderModelOne.class, R.layout.item_setting_line_b);
        addViewType(PlaceholderModelTwo.class, R.layout.item_setting_line_s);
    }

    public SettingAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseItemHolder createHolder(View v, Context context, int viewType, Object item) {
        if (item instanceof PlaceholderModelOne) {
            return new SettingLineBHolder(v, context);
        }
        if (item instanceof PlaceholderModelTwo) {
            return new SettingLineSHolder(v, context);
        }
        if (item instanceof CheckableItem) {
            return new SettingToggleHolder(v, context);
        }
        // SimpleItem rows, and items of any class not tested above, use the default holder.
        return new SettingDefaultHolder(v, context);
    }

    @Override
    protected void onDestroy() {

    }
}
