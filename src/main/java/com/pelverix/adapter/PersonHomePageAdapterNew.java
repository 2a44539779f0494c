/*
 * Backs a person's home page list that mixes a comment header, a "look all" row, an empty-comment
 * placeholder and comment rows. Each row's model class picks its layout in getLayoutId, and
 * createHolder then picks the holder by the same instanceof checks. A CommentItem can use either
 * of two layouts, chosen from its comment type. Both comment layouts, and any item that matches
 * none of the checks, are bound by CommentHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.ah.NewBaseViewAdapter;
import com.pelverix.model.CommentHeader;
import com.pelverix.model.CommentItem;
import com.pelverix.model.EmptyComment;
import com.pelverix.model.IdBean;

import java.util.Set;

import app.ui.holder.BlankHolder;
import app.ui.holder.CommentHolder;
import app.ui.holder.PlaceholderHolder2;
import app.ui.holder.TitleHolder;

public class PersonHomePageAdapterNew extends NewBaseViewAdapter {

    public PersonHomePageAdapterNew(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        // 评论标头
        this.addViewType(CommentHeader.class, R.layout.item_ph_title_layout);
        // 查看全部
        this.addViewType(IdBean.class, R.layout.item_ph_look_all);
        // 空评论
        this.addViewType(EmptyComment.class, R.layout.item_ph_comment_empty_layout);
        // 评论
        this.addViewType(CommentItem.class, R.layout.item_ph_comment_layout);
        // CommentItem is registered a second time with a layout that has no praise control, so one
        // model class has two layouts. getLayoutId decides which of them each row uses.
        this.addViewType(CommentItem.class, R.layout.item_ph_comment_layout_no_praise);
    }

    /**
     * Model classes are tested in the same order as in initViewTypes, and the first match wins.
     * The types set is not read here.
     */
    @Override
    protected int getLayoutId(Object itemObj, Set<Integer> types) {
        // 头视图
        if (itemObj instanceof CommentHeader) {
            return R.layout.item_ph_title_layout;
        }
        // 查看全部
        if (itemObj instanceof IdBean) {
            return R.layout.item_ph_look_all;
        }
        // 空评论视图
        if (itemObj instanceof EmptyComment) {
            return R.layout.item_ph_comment_empty_layout;
        }
        // 评论视图
        if (itemObj instanceof CommentItem) {
            CommentItem ci = (CommentItem) itemObj;
            int commentType = ci.getCommentType();
            // Comment types 0, 2 and 4 keep the regular comment layout, and any other type drops
            // the praise control. For example, type 3 gives item_ph_comment_layout_no_praise,
            // while type 2 falls through to item_ph_comment_layout.
            if (!(commentType == 0 || commentType == 2 || commentType == 4)) {
                return R.layout.item_ph_comment_layout_no_praise;
            }
        }
        // Both praise-capable comments and items of any class not tested above end up with the
        // regular comment layout.
        return R.layout.item_ph_comment_layout;
    }

    @Override
    protected BaseItemHolder createHolder(View v, Context context, int viewType, Object item) {
        if (item instanceof CommentHeader) {
            return new TitleHolder(v, context);
        }
        if (item instanceof IdBean) {
            return new BlankHolder(v, context);
        }
        if (item instanceof EmptyComment) {
            return new PlaceholderHolder2(v, context);
        }
        // CommentItem rows reach this line for both of their layouts, so CommentHolder has to bind
        // the layout without the praise control as well as the full one.
        return new CommentHolder(v, context);
    }

    @Override
    protected void onDestroy() {

    }
}
