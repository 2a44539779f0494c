/*
 * Book list in which the first row gets the book list layout and a top-item VipCardTypeViewHolder,
 * and every other row gets the card type 2 layout and a VipCardTypeHolder. The layout is chosen by
 * position, not by item data.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.holder.ItemHolder;
import com.pelverix.ah.NewBaseViewAdapter;

import java.util.Set;

import com.pelverix.model.Book;
import app.ui.holder.VipCardTypeHolder;
import app.ui.holder.VipCardTypeViewHolder;

public class VipCardTypeListAdapter extends NewBaseViewAdapter {

	@Override
	protected void initViewTypes() {
		registerViewType(Book.class, R.layout.item_book_list);
		registerViewType(Book.class, R.layout.item_vip_card_type2);
	}

	@Override
	protected void onDestroyAdapter() {

	}

	public VipCardTypeListAdapter(Context ctx){
		super(ctx);
	}

	@Override
	protected int getItemLayoutAt(ItemHolder itemHolder, Set<Integer> vts, int position) {
		// Example: position 0 gives the book list layout, and position 3 gives the card type 2
		// layout.
		return  position==0 ? R.layout.item_book_list : R.layout.item_vip_card_type2;
	}

	@Override
	protected BaseItemHolder createItemHolder(View view, Context ctx,int vt,Object obj) {
		BaseItemHolder vh=null;
		// View type 0 gets the top holder and every other value gets the plain holder; this
		// pairing has to match the layout chosen by position above.
		if(vt==0){
			VipCardTypeViewHolder vipCardTypeViewHolder=new VipCardTypeViewHolder(view,ctx);
			vipCardTypeViewHolder.setTopItem(true);
			vh=vipCardTypeViewHolder;
		}else{
			vh=new VipCardTypeHolder(view,ctx);
		}
		return vh;
	}

}
