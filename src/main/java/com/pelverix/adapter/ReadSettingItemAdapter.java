/*
 * Builds the reader settings list from five row model classes, each registered with its own
 * layout. createHolder picks the holder by instanceof checks, and any other item, including
 * SettingRowItem, gets the default holder. getView themes each row once, when it is first
 * inflated.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.ah.NewBaseViewAdapter;
import com.pelverix.model.CheckItem;
import com.pelverix.model.CheckableItem;
import com.pelverix.model.PlaceholderModelOne;
import com.pelverix.model.PlaceholderModelTwo;
import com.pelverix.model.SettingRowItem;

import holder.ReadSettingBHolder;
import holder.ReadSettingCheckHolder;
import holder.ReadSettingDefaultHolder;
import holder.ReadSettingLHolder;
import holder.ReadSettingToggleHolder;
import com.pelverix.core.ThemeManager;

public class ReadSettingItemAdapter extends NewBaseViewAdapter {

    public ReadSettingItemAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        addViewType(SettingRowItem.class, R.layout.item_read_setting);
        addViewType(PlaceholderModelOne.class, R.layout.item_read_setting_b);
        addViewType(PlaceholderModelTwo.class, R.layout.item_read_setting_l);
        addViewType(CheckableItem.class, R.layout.item_read_setting_toggle);
        addViewType(CheckItem.class, R.layout.item_read_setting_cb);
    }

    @Override
    protected BaseItemHolder createHolder(View v, Context context, int viewType, Object item) {
        // The checks run in this order and the first match wins. Because of that, an item that is
        // an instance of more than one of these classes gets the earlier holder.
        if (item instanceof PlaceholderModelOne) {
            return new ReadSettingBHolder(v, context);
        }
        if (item instanceof PlaceholderModelTwo) {
            return new ReadSettingLHolder(v, context);
        }
        if (item instanceof CheckableItem) {
            return new ReadSettingToggleHolder(v, context);
        }
        if (item instanceof CheckItem) {
            return new ReadSettingCheckHolder(v, context);
        }
        // SettingRowItem has no check of its own and lands here, together with any item of a class
        // not tested above.
        return new ReadSettingDefaultHolder(v, context);
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This is captured before the base call, because a null convertView is the only sign here
        // that the row is newly inflated.
        boolean isNewInitView = convertView == null;

        final View itemView = super.getView(position, convertView, parent);
        // A recycled row was already themed when it was first inflated, so only new rows are
        // themed here.
        if (isNewInitView) {
            ThemeManager.getInstance().applyTheme(itemView);
        }

        return itemView;

    }

}
