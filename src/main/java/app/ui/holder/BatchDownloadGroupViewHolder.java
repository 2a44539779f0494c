/*
 * Header row of an expandable chapter list. onBindItem sets the title and hides the check box for
 * fully downloaded groups. onRefreshView mirrors the GroupState into the check box and the arrow.
 * A click on the box writes the new check value back to the state and notifies the item's listener
 * with the group position.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.ChapterGroup;

import viewholder.BaseViewHolder;

/**
 * A group of chapters of the batch download list: its chapter range (in units of downloadKey), an
 * arrow telling whether it is expanded, and a check box (hidden when all are downloaded) whose
 * change sets the group's state and tells the row's listener the group position.
 */
public class BatchDownloadGroupViewHolder extends BaseViewHolder<ChapterGroup, GroupState> implements View.OnClickListener {

    /**
     * Unit text appended after the chapter range; null appends nothing.
     */
    private final String downloadKey;

    private ImageView arrowView;

    private CheckBox checkBox;

    private TextView downloadedView;

    private TextView titleView;

    public BatchDownloadGroupViewHolder(View view, Context context, String downloadKey) {
        super(view, context);
        this.downloadKey = downloadKey;
    }

    @Override
    protected void onInitViews(View view) {
        arrowView = find(R.id.item_batch_down_group_iv);
        checkBox = find(R.id.item_batch_down_group_status_select_cb);
        downloadedView = find(R.id.item_batch_down_group_status_download_tv);
        titleView = find(R.id.item_batch_down_group_title_tv);
        checkBox.setOnClickListener(this);
    }

    @Override
    protected void onBindItem() {
        ChapterGroup group = getItem().getData();
        // For example, start 1, end 50 and a null key give "第1-50".
        titleView.setText("第" + group.getStartTitle() + "-" + group.getEndTitle() + (downloadKey == null ? "" : downloadKey));
        boolean allDownloaded = group.isAllDownloaded();
        downloadedView.setVisibility(allDownloaded ? View.VISIBLE : View.GONE);
        // A fully downloaded group shows the downloaded label instead of the check box, so it
        // cannot be selected.
        checkBox.setVisibility(allDownloaded ? View.GONE : View.VISIBLE);
        onRefreshView();
    }

    @Override
    protected void onRefreshView() {
        GroupState state = getItem().getState();
        // Without a state, the check box and arrow keep whatever the previous bind showed.
        if (state == null) return;
        checkBox.setChecked(state.isChecked());
        // An expanded group shows the down arrow; a collapsed one shows the up arrow.
        arrowView.setImageResource(state.isExpanded() ? R.drawable.ic_arrow_new_down : R.drawable.ic_arrow_new_up);
    }

    @Override
    public void onClick(View v) {
        GroupState state = getItem().getState();
        if (state == null) return;
        // A CheckBox toggles itself before its click listener runs, so isChecked here is already
        // the user's new choice.
        state.setChecked(checkBox.isChecked());
        // The group position, not a flat row index, is what the listener receives.
        getItem().notifyStateChanged(v, getPosGroupIndex());
    }

    @Override
    protected void onRecycleItem() {
    }

    @Override
    protected void onResetViews() {
    }

    @Override
    protected void onDestroy() {
    }
}
