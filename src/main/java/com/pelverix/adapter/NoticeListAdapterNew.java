/*
 * Lists notice messages, giving a Message2 that has an image its own image layout while every
 * other message uses the plain layout; NoticeMessageHolder binds both.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.ah.NewBaseViewAdapter;
import com.pelverix.model.Message2;

import java.util.Set;

import holder.NoticeMessageHolder;
import kit.StringUtil;

public class NoticeListAdapterNew extends NewBaseViewAdapter {

    public NoticeListAdapterNew(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        addViewType(Message2.class, R.layout.item_msg_center_list_new);
        addViewType(Message2.class, R.layout.item_msg_center_list_new_img);
    }

    @Override
    protected BaseItemHolder createViewHolder(View view, Context context, int viewType, Object data) {
        return new NoticeMessageHolder(view, context);
    }

    @Override
    protected int getLayoutId(Object data, Set<Integer> viewTypes) {
        // Only a non-empty image selects the image layout, so a Message2 with an empty or missing
        // image, or any other data, gets the plain one.
        if (data instanceof Message2 && StringUtil.isNotEmpty(((Message2) data).getImg())) {
            return R.layout.item_msg_center_list_new_img;
        }
        return R.layout.item_msg_center_list_new;
    }

    @Override
    protected void onDestroy() {

    }
}
