/*
 * List adapter for search results that shows each BookUtil.SearchResult with the item_search
 * layout through SearchResultHolder. It applies the current theme to rows when they are first
 * inflated.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.pelverix.R;
import com.pelverix.util.BookUtil;

import app.ui.holder.SearchResultHolder;
import com.pelverix.core.ThemeManager;
import viewholder.BaseViewHolder;

public class GlobalSearchAdapter extends MyBaseAdapter<BookUtil.SearchResult,Void>{


    public GlobalSearchAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(BookUtil.SearchResult.class,R.layout.item_search);
    }

    @Override
    protected BaseViewHolder<BookUtil.SearchResult, Void> onCreateViewHolder(View convertView, Context context) {
        return new SearchResultHolder(convertView,context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Checked before the base call, since the base getView returns a view either way; a null
        // convertView means a fresh row is inflated, so only that row is themed, while recycled
        // rows were themed when first created.
        boolean hasConvertView = convertView != null;
        View convertViewResult =  super.getView(position, convertView, parent);
        if(!hasConvertView){
            ThemeManager.getInstance().applyTheme(convertViewResult);
        }
        return convertViewResult;
    }

    @Override
    protected void onDestory() {

    }

}
