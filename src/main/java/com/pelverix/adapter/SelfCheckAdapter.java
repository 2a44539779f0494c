/*
 * Builds a user-center style list where every row is a TypedListItem whose item type selects both
 * the layout and the holder. getLayoutId and createHolder each run the same chain of comparisons
 * against TypedListItem.ItemViewType, so they must stay in step whenever a type is added. Seven
 * item types are handled: vip, normal, the spacer types empty_line, empty_line_max and empty_item,
 * task_center and invite_code.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.ah.NewBaseViewAdapter;
import com.pelverix.model.TypedListItem;

import java.util.Set;

import app.ui.holder.UserCenterDescHolder;
import app.ui.holder.UserCenterReadPointHolder;
import app.ui.holder.UserCenterSpacerHolder;
import app.ui.holder.VipBannerHolder;
import app.ui.holder.UserCenterIconHolder;

public class SelfCheckAdapter extends NewBaseViewAdapter {

    @Override
    protected BaseItemHolder createHolder(View v, Context context, int viewType, Object item) {
        if (item instanceof TypedListItem) {
            TypedListItem tli = ((TypedListItem) item);
            if (tli.getItemType() == TypedListItem.ItemViewType.vip) {
                return new VipBannerHolder(v, context);
            }
            if (tli.getItemType() == TypedListItem.ItemViewType.normal) {
                return new UserCenterIconHolder(v, context);
            }
            if (tli.getItemType() == TypedListItem.ItemViewType.empty_line) {
                return new UserCenterSpacerHolder(v, context);
            }
            if (tli.getItemType() == TypedListItem.ItemViewType.empty_line_max) {
                return new UserCenterSpacerHolder(v, context);
            }
            if (tli.getItemType() == TypedListItem.ItemViewType.empty_item) {
                return new UserCenterSpacerHolder(v, context);
            }
            if (tli.getItemType() == TypedListItem.ItemViewType.task_center) {
                return new UserCenterReadPointHolder(v, context);
            }
            if (tli.getItemType() == TypedListItem.ItemViewType.invite_code) {
                return new UserCenterDescHolder(v, context);
            }
        }
        return null;
    }

    public SelfCheckAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        // All seven layouts are registered under the one TypedListItem class, so the class alone
        // cannot pick a layout, and getLayoutId has to choose by item type.
        this.addViewType(TypedListItem.class, R.layout.item_user_center_vip);
        this.addViewType(TypedListItem.class, R.layout.item_self_check_normal);
        this.addViewType(TypedListItem.class, R.layout.item_user_center_invite_code);
        this.addViewType(TypedListItem.class, R.layout.item_user_center_empty);
        this.addViewType(TypedListItem.class, R.layout.item_user_center_empty_max);
        this.addViewType(TypedListItem.class, R.layout.item_user_center_task);
        this.addViewType(TypedListItem.class, R.layout.item_user_center_empty_item);
    }

    @Override
    protected int getLayoutId(Object itemObj, Set<Integer> types) {
        if (itemObj instanceof TypedListItem) {
            TypedListItem tli = ((TypedListItem) itemObj);
            if (tli.getItemType() == TypedListItem.ItemViewType.vip) {
                return R.layout.item_user_center_vip;
            }
            if (tli.getItemType() == TypedListItem.ItemViewType.normal) {
                return R.layout.item_self_check_normal;
            }
            if (tli.getItemType() == TypedListItem.ItemViewType.empty_line) {
                return R.layout.item_user_center_empty;
            }
            if (tli.getItemType() == TypedListItem.ItemViewType.empty_line_max) {
                return R.layout.item_user_center_empty_max;
            }
            if (tli.getItemType() == TypedListItem.ItemViewType.task_center) {
                return R.layout.item_user_center_task;
            }
            if (tli.getItemType() == TypedListItem.ItemViewType.empty_item) {
                return R.layout.item_user_center_empty_item;
            }
            if (tli.getItemType() == TypedListItem.ItemViewType.invite_code) {
                return R.layout.item_user_center_invite_code;
            }
        }
        // Items that are not TypedListItem, or whose type is not listed above, fall back to the
        // base class's layout choice.
        return super.getLayoutId(itemObj, types);
    }

    @Override
    protected void onDestroy() {

    }
}
