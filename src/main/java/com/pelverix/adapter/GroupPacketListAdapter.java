/*
 * Recycler adapter listing RedPacketResponse.RedPacketRecord rows in the item_group_packet_list
 * layout, each bound by a UserGoldHolder. Holder creation goes through the overridable
 * createViewHolder, which ignores the view type since only one type is registered.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.ah.NewRecyclerViewAdapter;
import com.pelverix.model.RedPacketResponse;

import app.ui.holder.UserGoldHolder;

/**群红包列表适配器*/
public class GroupPacketListAdapter extends NewRecyclerViewAdapter {

    @Override
    protected BaseItemHolder2 onCreateViewHolder(View itemView, Context context, int viewType) {
        // Delegating keeps the UserGoldHolder return type in createViewHolder while this method
        // matches the base signature.
        return createViewHolder(itemView, context, viewType);
    }

    public GroupPacketListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(RedPacketResponse.RedPacketRecord.class, R.layout.item_group_packet_list);
    }

    protected UserGoldHolder createViewHolder(View itemView,Context context,int viewType) {
        return new UserGoldHolder(itemView,context);
    }

    @Override
    protected void onDestory() {

    }



}
