/*
 * Lists saved page-position records, choosing one of three note layouts from each record's item
 * type, binding all of them with NoteHolder, and applying the current theme to each newly created
 * row view.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.ah.NewBaseViewAdapter;
import com.pelverix.model.PagePositionRecord;

import java.util.Set;

import app.ui.holder.NoteHolder;
import com.pelverix.core.ThemeManager;

public class PageInfoPositionRecordAdapter extends NewBaseViewAdapter {
    public PageInfoPositionRecordAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        addViewType(PagePositionRecord.class, R.layout.item_note);
        addViewType(PagePositionRecord.class, R.layout.item_note_b);
        addViewType(PagePositionRecord.class, R.layout.item_note_l);
    }

    @Override
    protected BaseItemHolder createViewHolder(View view, Context context, int viewType, Object data) {
        return new NoteHolder(view, context);
    }

    @Override
    protected int getLayoutId(Object data, Set<Integer> viewTypes) {
        if (data instanceof PagePositionRecord) {
            PagePositionRecord record = (PagePositionRecord) data;
            // Item type 0 selects the basic note layout, 1 the b layout and 2 the l layout.
            if (record.getItemType() == 0) {
                return R.layout.item_note;
            } else if (record.getItemType() == 1) {
                return R.layout.item_note_b;
            } else if (record.getItemType() == 2) {
                return R.layout.item_note_l;
            }
        }
        // Other item types, such as 5, and any non-record data fall back to the basic note layout.
        return R.layout.item_note;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This must be read before the base call, which returns a view even when none was passed
        // in.
        boolean isNull = convertView == null;
        View view = super.getView(position, convertView, parent);
        // only freshly created views get the theme applied
        if (isNull) {
            ThemeManager.getInstance().applyTheme(view);
        }
        return view;
    }

    @Override
    protected void onDestroy() {

    }
}
