/*
 * Lists FileEntry items with per-row BrowserItemState, using the file-browser layout. The
 * one-argument constructor defaults selectable to true, and that flag is passed into every
 * FileBrowserHolder it creates.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.pelverix.R;
import com.pelverix.model.FileEntry;

import app.ui.holder.BrowserItemState;
import app.ui.holder.FileBrowserHolder;
import viewholder.BaseViewHolder;

public class FileBrowserAdapter extends MyBaseAdapter<FileEntry, BrowserItemState> {
    boolean selectable;
    public FileBrowserAdapter(Context c) {
        this(c, true);
    }

    public FileBrowserAdapter(Context c, boolean selectable) {
        super(c);
        this.selectable = selectable;
    }

    @Override
    protected void onInitViewType() {
        addViewType(FileEntry.class, R.layout.item_file_browser);
    }

    @Override
    protected BaseViewHolder<FileEntry, BrowserItemState> onCreateViewHolder(View v, Context context) {
        // selectable is read each time a holder is built, so a change to the field reaches only
        // rows inflated afterwards.
        return new FileBrowserHolder(v, context, selectable);
    }

    @Override
    protected void onDestory() {

    }
}
