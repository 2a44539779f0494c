/*
 * Builds the sign-in detail card list from six row model classes: a header spacer, subtitles,
 * "more" rows, welfare tasks, cards and small dividers. Each class is registered with its layout
 * in initViewTypes, and createHolder maps the numeric view type to a holder with a switch.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.ah3.BaseListHolder;
import com.pelverix.ah3.RecyclerViewAdapter;
import com.pelverix.model.DividerItem;
import com.pelverix.model.HeaderItem;
import com.pelverix.model.MoreItem;
import com.pelverix.model.SubtitleItem;
import com.pelverix.model.Welfare;

import holder.CategoryItem;
import holder.SignDetailCardHolder;
import holder.SignDetailDividerHolder;
import holder.SignDetailMoreHolder;
import holder.SignDetailSubtitleHolder;
import holder.SignDetailTaskHolder;
import app.response.CardItem;

public class SignDetailCardAdapter extends RecyclerViewAdapter<BaseListHolder> {

    public SignDetailCardAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        // HeaderItem rows use a 5dp divider layout, which createHolder binds with CategoryItem
        // under view type 0.
        addViewType(HeaderItem.class, R.layout.layout_5dp_divider);
        addViewType(SubtitleItem.class, R.layout.layout_sign_detail_subtitle);
        addViewType(MoreItem.class, R.layout.layout_sign_detail_more);
        addViewType(Welfare.class, R.layout.layout_sign_detail_task_item);
        addViewType(CardItem.class, R.layout.item_sign_detail_card_list);
        addViewType(DividerItem.class, R.layout.layout_sign_detail_s_divider);
    }

    @Override
    protected BaseListHolder createHolder(View v, Context context, int viewType) {
        // Cases 0 to 5 each map to one holder, so this list of cases has to match the numbering of
        // the registered view types. Any other view type returns null.
        switch (viewType) {
            case 0:
                return new CategoryItem(v, context);
            case 1:
                return new SignDetailSubtitleHolder(v, context);
            case 2:
                return new SignDetailMoreHolder(v, context);
            case 3:
                return new SignDetailTaskHolder(v, context);
            case 4:
                return new SignDetailCardHolder(v, context);
            case 5:
                return new SignDetailDividerHolder(v, context);
        }
        return null;
    }

    @Override
    protected void onDestroy() {

    }
}
