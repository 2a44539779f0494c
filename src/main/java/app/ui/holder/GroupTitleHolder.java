/*
 * Draws a book-group header whose tip text and name color depend on the item's GroupState; binding
 * and refreshing both go through bindGroup.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.BookGroup;
import com.pelverix.model.GlobalConfig;

import viewholder.BaseViewHolder;

public class GroupTitleHolder extends BaseViewHolder<BookGroup,GroupState> {

    TextView groupName;
    TextView groupTip;

    public GroupTitleHolder(View base, Context context) {
        super(base, context);
    }

    @Override
    protected void onInitViews(View base) {
        groupName=find(R.id.item_choice_book_group_tv);
        groupTip=find(R.id.item_choice_book_group_tip);
    }

    @Override
    protected void onBindItem() {
        bindGroup();
    }

    @Override
    protected void onRefreshView() {
        bindGroup();
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onResetViews() {

    }

    private void bindGroup()
    {
        // Only a non-null state marked current shows the tip "当前存储目录" (current storage directory),
        // and its name uses the global color only when the state is also highlighted. Every other
        // case clears the tip and uses a fixed dark color.
        GroupState groupState=item.getState();
        if(groupState!=null && groupState.isCurrent())
        {
            groupTip.setText("当前存储目录");
            if(groupState.isHighlighted())
            groupName.setTextColor(GlobalConfig.GLOBAL_COLOR);
            else
            groupName.setTextColor(0xff353c46);
        }
        else
        {
            groupTip.setText("");
            groupName.setTextColor(0xff353c46);
        }
        // The name is set last, whichever branch ran.
        groupName.setText(item.getData().getGroupName());
    }
}
