/*
 * Builds the community home feed from topic items, two divider sizes and posts. PostItem is given
 * three layouts, and getItemLayoutId chooses one per post from its layout flag and image count.
 * newViewHolder then maps fixed view-type numbers, or otherwise the layout id behind the type, to
 * the holder class.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.ah.NewRecyclerViewAdapter;
import com.pelverix.model.DividerItem;
import com.pelverix.model.HeaderItem;
import com.pelverix.model.PostItem;
import com.pelverix.model.TopicItem;

import java.util.Set;

import app.ui.holder.CircleManagerMemberHolder;
import app.ui.holder.CommunityHeaderViewHolder;
import app.ui.holder.CommunityPostImg1ViewHolder;
import app.ui.holder.CommunityPostImg3ViewHolder;
import app.ui.holder.CommunityPostImg4ViewHolder;
import app.ui.holder.DividerViewHolder;

public class CommunityHomePageAdapter extends NewRecyclerViewAdapter {

    public CommunityHomePageAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        this.addViewType(TopicItem.class, R.layout.item_community_hp_post_1);
        this.addViewType(HeaderItem.class, R.layout.layout_5dp_divider);
        this.addViewType(DividerItem.class, R.layout.layout_1dp_divider);
        this.addViewType(PostItem.class,R.layout.item_community_hp_post_2);
        this.addViewType(PostItem.class,R.layout.item_community_hp_post_3);
        this.addViewType(PostItem.class,R.layout.item_community_hp_post_4);
    }

    @Override
    protected BaseItemHolder2 newViewHolder(View view, Context context, int viewType) {
        // View types 0, 1 and 2 are matched by number before any layout lookup. Any other type is
        // resolved through getLayoutId.
        if(viewType == 0){
            return new CommunityHeaderViewHolder(view,context);
        }
        if(viewType == 1){
            return new CircleManagerMemberHolder(view,context);
        }
        if(viewType == 2){
            return new DividerViewHolder(view, context);
        }
        // Each post layout has its own holder, so the layout chosen in getItemLayoutId decides how
        // the post's images are bound.
        if(getLayoutId(viewType) == R.layout.item_community_hp_post_2){
            return new CommunityPostImg1ViewHolder(view,context);
        }
        if(getLayoutId(viewType) == R.layout.item_community_hp_post_3){
            return new CommunityPostImg3ViewHolder(view,context);
        }
        if(getLayoutId(viewType) == R.layout.item_community_hp_post_4){
            return new CommunityPostImg4ViewHolder(view,context);
        }
        return null;
    }

    @Override
    protected int getItemLayoutId(Object target, Set vtSets, int originViewType) {
        // A post with layout 0 always uses post_4, whatever its images are. Any other layout value
        // uses post_2 when there is exactly one image and post_3 otherwise. For example, layout 1
        // with three images gives post_3 and then CommunityPostImg3ViewHolder. Non-post items keep
        // the base choice.
        if (target instanceof PostItem) {
            PostItem post = (PostItem) target;
            if(post.getLayout() == 0){
                return R.layout.item_community_hp_post_4;
            } else {
                if(post.getImgs().size() == 1){
                    return R.layout.item_community_hp_post_2;
                } else {
                    return R.layout.item_community_hp_post_3;
                }
            }
        }
        return super.getItemLayoutId(target,vtSets,originViewType);
    }

    @Override
    protected void onDestroy() {

    }
}
