/*
 * ListView-style adapter for chapter rows that pairs each ChapterItem with a ChapterSelectState
 * and builds rows with a ChapterInfoHolder around one shared Book. It overrides getView only to
 * apply the current theme to newly created rows.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.pelverix.R;
import com.pelverix.core.ChapterItem;
import com.pelverix.model.Book;

import app.ui.holder.ChapterInfoHolder;
import app.ui.holder.ChapterSelectState;
import com.pelverix.core.ThemeManager;
import viewholder.BaseViewHolder;

/**
 * 章节列表使用
 *
 */
public class ChapterListAdapter extends MyBaseAdapter<ChapterItem, ChapterSelectState> {

    private Book book;

    public ChapterListAdapter(Context ctx, Book book) {
        super(ctx);
        this.book = book;
    }

    @Override
    protected void onInitViewType() {
        addViewType(ChapterItem.class, R.layout.item_chapter_info);
    }

    @Override
    protected BaseViewHolder<ChapterItem, ChapterSelectState> onCreateViewHolder(View root, Context ctx) {
        return new ChapterInfoHolder(root, ctx, book);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means the base adapter inflates a fresh row. Checking this first
        // means the theme is applied once per inflated row, not on every rebind of a recycled one.
        boolean isInit = false;
        if (convertView == null) {
            isInit = true;
        }
        View rs = super.getView(position, convertView, parent);
        if (isInit) {
            ThemeManager.getInstance().applyTheme(rs);
        }
        return rs;
    }

    @Override
    protected void onDestory() {

    }
}
