/*
 * Shows a chapter's discussion list, which mixes CommentHeader title rows, Discuss entries and a
 * PlaceholderModel empty-state row, each with its own layout. The holder is chosen from the target
 * item's class. getView applies the current theme to every freshly inflated row.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.ah.NewBaseViewAdapter;
import com.pelverix.model.CommentHeader;
import com.pelverix.model.Discuss;
import com.pelverix.model.PlaceholderModel;

import app.ui.holder.ChapterDiscussEmptyViewHolder;
import app.ui.holder.ChapterDiscussTitleViewHolder;
import app.ui.holder.ChapterDiscussViewHolder;
import com.pelverix.core.ThemeManager;

public class ChapterDiscussListAdapter extends NewBaseViewAdapter {

    public ChapterDiscussListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        this.addViewType(CommentHeader.class, R.layout.item_chapter_discuss_title);
        this.addViewType(Discuss.class, R.layout.item_chapter_discuss);
        this.addViewType(PlaceholderModel.class, R.layout.item_chapter_discuss_empty);
    }

    @Override
    protected BaseItemHolder newViewHolder(View view, Context context, int viewType, Object target) {
        // Only Discuss and PlaceholderModel are tested. CommentHeader, and any other class, lands
        // in the else branch and gets the title holder.
        if (target instanceof Discuss) {
            return new ChapterDiscussViewHolder(view, context);
        } else if (target instanceof PlaceholderModel) {
            return new ChapterDiscussEmptyViewHolder(view, context);
        } else {
            return new ChapterDiscussTitleViewHolder(view, context);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This is captured before super.getView, which returns a view in both cases. The theme is
        // then applied only to rows built on this call, not on every rebind of a recycled row.
        boolean loadNew = convertView == null;

        View res = super.getView(position, convertView, parent);

        if (loadNew) {
            ThemeManager.getInstance().applyTheme(res);
        }
        return res;
    }

    @Override
    protected void onDestroy() {

    }

}
