/*
 * Builds the font choice list in the reader, where every row is a DividerItem2 shown in one of
 * three layouts. getHolderLayoutId picks the layout from the stateUI of the row's TaskState.
 * getView adds theming to the base row creation, and one ReadChoiceFontHolder binds all three
 * layouts.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.holder.ItemHolder;
import com.pelverix.ah.NewBaseViewAdapter;
import com.pelverix.model.DividerItem2;
import com.pelverix.model.TaskState;

import java.util.Set;

import holder.ReadChoiceFontHolder;
import com.pelverix.core.ThemeManager;

public class ReadChoiceFontAdapter extends NewBaseViewAdapter {

    public ReadChoiceFontAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        // One model class is registered with three layouts. getHolderLayoutId picks among them per
        // row, so this order does not decide which layout a row gets.
        addViewType(DividerItem2.class, R.layout.item_read_choice_font);
        addViewType(DividerItem2.class, R.layout.item_read_choice_font_checked);
        addViewType(DividerItem2.class, R.layout.item_read_choice_font_normal);
    }

    @Override
    protected BaseItemHolder createHolder(View v, Context context, int viewType, Object item) {
        // The same holder class binds the plain, checked and normal layouts, so it has to work
        // with whichever one it is given.
        return new ReadChoiceFontHolder(v, context);
    }

    @Override
    protected int getHolderLayoutId(ItemHolder itemHolder, Set<Integer> types, int position) {
        // The row's state is a TaskState. stateUI 1 gives the checked layout and 0 the normal one.
        // Any other value, for example -1, falls back to the plain font layout.
        TaskState ts = (TaskState) itemHolder.getState();
        int uiIndex = ts.getStateUI();
        if (uiIndex == 1) {
            return R.layout.item_read_choice_font_checked;
        } else if (uiIndex == 0) {
            return R.layout.item_read_choice_font_normal;
        }
        return R.layout.item_read_choice_font;
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This is read before the base call, because only the incoming convertView shows whether
        // the base class inflated a new row.
        boolean isNewInitView = convertView == null;

        final View itemView = super.getView(position, convertView, parent);
        // The theme is applied only to a freshly inflated row. A recycled row already had it
        // applied when it was first created by this method.
        if (isNewInitView) {
            ThemeManager.getInstance().applyTheme(itemView);
        }

        return itemView;

    }

}
