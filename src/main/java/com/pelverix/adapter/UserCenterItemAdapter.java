/*
 * User center list in which every row is a TypedListItem, and the item's type picks both its
 * layout and its holder. initViewTypes registers all eight layouts under the one class.
 * getItemLayout maps the type to a layout, and createItemHolder maps the same type to a holder.
 * The three spacer types share UserCenterSpacerHolder, and each other type has its own holder, so
 * both mappings must be edited together when a type is added.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.ah.NewBaseViewAdapter;
import com.pelverix.model.TypedListItem;

import java.util.Set;

import app.ui.holder.UserCenterCountHolder;
import app.ui.holder.UserCenterDescHolder;
import app.ui.holder.UserCenterIconHolder;
import app.ui.holder.UserCenterReadPointHolder;
import app.ui.holder.UserCenterSpacerHolder;
import app.ui.holder.VipBannerHolder;

/**
 * 用户中心item列表适配
 */
public class UserCenterItemAdapter extends NewBaseViewAdapter {

	public UserCenterItemAdapter(Context ctx) {
		super(ctx);
	}

	@Override
	protected void initViewTypes() {
		// The same class is registered eight times, so the class alone cannot choose a layout;
		// getItemLayout below makes that choice.
		registerViewType(TypedListItem.class, R.layout.item_user_center_vip);
		registerViewType(TypedListItem.class, R.layout.item_user_center_normal);
		registerViewType(TypedListItem.class, R.layout.item_user_center_invite_code);
		registerViewType(TypedListItem.class, R.layout.item_user_center_empty);
		registerViewType(TypedListItem.class, R.layout.item_user_center_empty_max);
		registerViewType(TypedListItem.class, R.layout.item_user_center_task);
		registerViewType(TypedListItem.class, R.layout.item_user_center_empty_item);
		registerViewType(TypedListItem.class, R.layout.item_user_center_circle_msg);
	}

	@Override
	protected void onDestroyAdapter() {

	}

	@Override
	protected int getItemLayout(Object object, Set<Integer> vts) {
		if (object instanceof TypedListItem) {
			TypedListItem typedListItem = (TypedListItem) object;
			if(typedListItem.getItemType() == TypedListItem.ItemViewType.vip){
				return R.layout.item_user_center_vip;
			}else if(typedListItem.getItemType() == TypedListItem.ItemViewType.normal){
				return R.layout.item_user_center_normal;
			}else if(typedListItem.getItemType() == TypedListItem.ItemViewType.empty_line){
				return R.layout.item_user_center_empty;
			}else if(typedListItem.getItemType() == TypedListItem.ItemViewType.empty_line_max){
				return R.layout.item_user_center_empty_max;
			}else if(typedListItem.getItemType() == TypedListItem.ItemViewType.task_center){
				return R.layout.item_user_center_task;
			}else if(typedListItem.getItemType() == TypedListItem.ItemViewType.empty_item){
				return R.layout.item_user_center_empty_item;
			}else if(typedListItem.getItemType() == TypedListItem.ItemViewType.invite_code){
				return R.layout.item_user_center_invite_code;
			}else if(typedListItem.getItemType() == TypedListItem.ItemViewType.circle){
				return R.layout.item_user_center_circle_msg;
			}
		}
		return super.getItemLayout(object, vts);
	}

	@Override
	protected BaseItemHolder createItemHolder(View view, Context ctx, int viewType, Object data) {
		if (data instanceof TypedListItem) {
			TypedListItem typedListItem=(TypedListItem)data;
			if(typedListItem.getItemType()== TypedListItem.ItemViewType.vip){
				return new VipBannerHolder(view,ctx);
			}else if(typedListItem.getItemType()== TypedListItem.ItemViewType.normal){
				return new UserCenterIconHolder(view,ctx);
			}else if(typedListItem.getItemType()== TypedListItem.ItemViewType.empty_line){
				return new UserCenterSpacerHolder(view,ctx);
			}else if(typedListItem.getItemType()== TypedListItem.ItemViewType.empty_line_max){
				return new UserCenterSpacerHolder(view,ctx);
			}else if(typedListItem.getItemType()== TypedListItem.ItemViewType.empty_item){
				return new UserCenterSpacerHolder(view,ctx);
			}else if(typedListItem.getItemType()== TypedListItem.ItemViewType.task_center){
				return new UserCenterReadPointHolder(view,ctx);
			}else if(typedListItem.getItemType()== TypedListItem.ItemViewType.invite_code){
				return new UserCenterDescHolder(view,ctx);
			}else if(typedListItem.getItemType()== TypedListItem.ItemViewType.circle){
				return new UserCenterCountHolder(view,ctx);
			}
		}
		// Reached for any object that is not a TypedListItem and for any type not listed above; no
		// holder is returned.
		return null;
	}

}
