/*
 * Shows a book group's name in a list row, reading it from the bound BookGroup on both bind and
 * refresh. onDestroy drops the reference to the text view.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.BookGroup;

import viewholder.BaseViewHolder;

public class GroupListHolder extends BaseViewHolder<BookGroup, Void> {

    TextView groupName;

    public GroupListHolder(View base, Context context) {
        super(base, context);
    }

    @Override
    protected void onInitViews(View base) {
        groupName=find(R.id.item_group_list_tv);
    }

    @Override
    protected void onBindItem() {
        // Assumes the item's data is a non-null BookGroup.
        groupName.setText(this.getItem().getData().getGroupName());
    }

    @Override
    protected void onRefreshView() {
        groupName.setText(this.getItem().getData().getGroupName());
    }

    @Override
    protected void onDestroy() {
        groupName=null;
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onResetViews() {

    }
}
