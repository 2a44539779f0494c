/*
 * Shows the title of a TopicItem in the top row of the community page; the view is found once in
 * onInitViews and refilled on each bind.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.model.TopicItem;

/** The topic row on top of the community page: its title. */
public class CommunityHeaderViewHolder extends BaseItemHolder2 {

    private TextView titleView;

    public CommunityHeaderViewHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        titleView = findView(R.id.item_community_hp_post_1_title);
    }

    @Override
    protected void onBindItem() {
        // The row's data must be a TopicItem; any other type makes this cast throw.
        TopicItem d = (TopicItem) getItem().getData();
        titleView.setText(d.getTitle());
    }
}
