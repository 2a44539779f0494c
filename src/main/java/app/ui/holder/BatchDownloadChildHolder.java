/*
 * Binds one chapter row of a batch-download list. It shows the chapter title, a price label, an
 * optional words-or-duration line, and either a selection checkbox or a downloaded marker. The row
 * reads and writes the item's ChildState, so a selection made by tapping the checkbox survives
 * rebinding. Binding also clears the selection for downloaded or unselectable chapters. onBindItem
 * and onRefreshView both go through bindContent, and the static formatDuration turns milliseconds
 * into minutes-and-seconds text.
 */
package app.ui.holder;

import holder.ChildState;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.core.sdk.core.Logger;
import com.core.sdk.ui.adapter.OnAdapterItemStateChangeListener;
import com.pelverix.R;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.model.ChapterInfo;
import viewholder.BaseViewHolder;

/**
 * Row for one chapter in the batch-download list. It binds a ChapterInfo together with its mutable
 * ChildState.
 */
public class BatchDownloadChildHolder extends BaseViewHolder<ChapterInfo, ChildState> {

    CheckBox selectCheckBox;

    TextView downloadStatusText;

    TextView titleText;

    TextView priceText;

    TextView wordsText;

    /**
     * Chooses the third line: 2 shows a duration, 1 hides the line, and any other value shows a
     * character count.
     */
    private final int displayMode;

    public BatchDownloadChildHolder(View itemView, Context myContext, int listViewType, int displayMode) {
        super(itemView, myContext);
        Logger.d("BatchDownloadChildHolder", "type=" + listViewType);
        this.displayMode = displayMode;
    }

    @Override
    protected void onInitViews(View root) {
        selectCheckBox = (CheckBox) find(R.id.item_batch_down_child_status_select_cb);
        downloadStatusText = (TextView) find(R.id.item_batch_down_child_status_download_tv);
        titleText = (TextView) find(R.id.item_batch_down_child_title_tv);
        priceText = (TextView) find(R.id.item_batch_down_child_price_tv);
        // The listener reads isChecked after the click has toggled the box and copies it into the
        // item's state. It then tells the adapter's listener, passing the group and child
        // positions.
        selectCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getItem().getState().setSelected(selectCheckBox.isChecked());
                OnAdapterItemStateChangeListener<ChapterInfo, ChildState> listener = getItem().getOnAdapterItemStateChangeListener();
                if (listener != null) {
                    listener.onStateChanged(getItem(), selectCheckBox, getPosGroupIndex(), getPosIndex());
                }
            }
        });
        wordsText = (TextView) find(R.id.item_batch_down_child_words_tv);
    }

    @Override
    protected void onBindItem() {
        bindContent();
    }

    private void bindContent() {
        ChapterInfo chapterInfo = getItem().getData();
        titleText.setText(chapterInfo.getName());

        ChildState state = getItem().getState();

        String priceTxt = null;
        if (chapterInfo.getCoin() > 0) {
            // A coin-priced chapter is labelled as purchased only when the BookReadingActivityNew
            // check for its id returns true and the chapter is not downloaded. Otherwise the coin
            // price is shown in orange.
            boolean buyAlready = BookReadingActivityNew.isAdEnabled(chapterInfo.getId()) && !state.isDownloaded();
            if (buyAlready) {
                priceTxt = "已购买";
                priceText.setTextColor(getMyContext().getResources().getColor(R.color.holo_green_dark));
            } else {
                priceTxt = chapterInfo.getCoin() + "金币";
                priceText.setTextColor(getMyContext().getResources().getColor(R.color.holo_orange_dark));
            }
        } else {
            priceText.setTextColor(getMyContext().getResources().getColor(R.color.batch_download_for_free));
            priceTxt = "免费";
        }
        priceText.setText(priceTxt);

        if (displayMode == 2) {
            // 显示时长
            wordsText.setText(formatDuration(chapterInfo.getWords() * 1000L));
            wordsText.setVisibility(View.VISIBLE);
        } else if (displayMode == 1) {
            // 不显示词数
            wordsText.setVisibility(View.GONE);
        } else {
            // 显示字数
            wordsText.setText("共" + chapterInfo.getWords() + "字");
            wordsText.setVisibility(View.VISIBLE);
        }

        // Downloaded chapters hide the checkbox and force selected to false, so they never count
        // toward a batch selection, even if their state was selected before.
        if (state.isDownloaded()) {//显示下载
            selectCheckBox.setChecked(false);
            selectCheckBox.setVisibility(View.GONE);
            downloadStatusText.setVisibility(View.VISIBLE);
            state.setSelected(false);
        } else {
            downloadStatusText.setVisibility(View.GONE);
            selectCheckBox.setChecked(state.isSelected());
            selectCheckBox.setVisibility(View.VISIBLE);

            // Unselectable overrides the saved selection applied just above: the box is hidden and
            // the state is cleared.
            if (state.isUnselectable()) {
                selectCheckBox.setChecked(false);
                selectCheckBox.setVisibility(View.GONE);
                getItem().getState().setSelected(false);
            }
        }

        // The background is set on every bind because rows are reused and would otherwise keep the
        // previous row's highlight.
        if (state.isHighlighted()) {
            getRootView().setBackgroundResource(R.color.col_EEEEEE);
        } else {
            getRootView().setBackgroundResource(R.color.global_bg);
        }
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        bindContent();
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected void onResetViews() {

    }

    /**
     * Returns "" for zero or negative input. Otherwise it gives minutes followed by ' and the
     * leftover seconds followed by '', leaving out either part when it is zero. For 60000 this is
     * 1', and for 125000 it is 2'5''. Any positive value under one second also yields "".
     */
    public static String formatDuration(long duration) {
        if (duration > 0) {
            StringBuilder sb = new StringBuilder();
            int minute = (int) (duration / (1000 * 60));
            if (minute != 0) {
                sb.append(minute + "'");
            }
            int second = (int) ((duration - minute * 60 * 1000) / 1000);
            if (second != 0) {
                sb.append(second + "''");
            }
            return sb.toString();
        }
        return "";
    }
}
