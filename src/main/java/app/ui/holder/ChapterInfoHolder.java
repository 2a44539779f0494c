/*
 * Draws one chapter row in a table of contents with its title, paid marker, reading progress and
 * divider, coloured for the night or day theme. First binding and refresh both run updateView. It
 * resets and redraws every element from the item's ChapterItem and ChapterSelectState, so calling
 * it again on the same item gives the same result.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.R2aActivity;
import com.pelverix.core.ChapterItem;
import com.pelverix.model.Book;
import com.pelverix.model.ChapterInfo;
import com.pelverix.task.ChapterListTask;
import com.pelverix.widget.VerticalProgressBar;

import viewholder.BaseViewHolder;
import com.pelverix.core.ThemeManager;

/**
 * 目录中的章节项
 */
public class ChapterInfoHolder extends BaseViewHolder<ChapterItem ,ChapterSelectState> {

    /**
     * 章节名称
     */
    TextView titleView;

    /**
     * 付费标记
     */
    ImageView moneyFlag;

    /**
     * 进度
     */
    VerticalProgressBar progressBar;

    TextView divider;

    /**
     * The book the chapters belong to, passed in at construction and used only for the purchase
     * lookup.
     */
    Book chapter;


    public ChapterInfoHolder(View itemView, Context myContext,Book chapter) {
        super(itemView, myContext);
        this.chapter=chapter;
    }

    @Override
    protected void onResetViews() {
    }

    @Override
    protected void onInitViews(View convertView) {
        titleView = find(R.id.item_chapter_info_tv);
        moneyFlag = find(R.id.item_chapter_info_iv_money_flag);
        progressBar = find(R.id.item_chapter_info_progress);
        divider =find(R.id.item_chapter_info_divider);
    }

    @Override
    protected void onBindItem() {
        updateView();
    }

    private void updateView() {
        ChapterItem chapterInfo = getItem().getData();
        StringBuffer buffer = new StringBuffer();
        // The ChapterInfo name is preferred; the item title is the fallback when no ChapterInfo is
        // attached.
        if (chapterInfo.getChapterInfo() != null) {
            buffer.append(chapterInfo.getChapterInfo().getName());
        } else {
            buffer.append(chapterInfo.getTitle());
        }
        boolean isNightMode = ThemeManager.getCurrentTheme().equals("night");
        // The marker and title colour are reset to the unpaid look first, so a recycled row does
        // not keep another chapter's styling.
        moneyFlag.setVisibility(View.GONE);
        if (isNightMode) {
            titleView.setTextColor(resolveColor(R.color.col_7b7f82));
        } else {
            titleView.setTextColor(resolveColor(R.color.col_353C46));
        }
        ChapterInfo chapter1 = chapterInfo.getChapterInfo();
        if (chapter1 != null) {
            // The paid marker and dimmed title apply only when the purchase info reports a
            // positive pay count and ads are not enabled for this chapter id.
            if (R2aActivity.getPurchaseInfoForChapter(chapter1, chapter1.getCoin(), chapter).getPayNum() > 0) {
                boolean adEnable= BookReadingActivityNew.isAdEnabled(chapter1.getId());
                if (!adEnable) {
                    moneyFlag.setVisibility(View.VISIBLE);
                    if (isNightMode) {
                        titleView.setTextColor(resolveColor(R.color.col_4c5054));
                    } else {
                        titleView.setTextColor(resolveColor(R.color.col_919191));
                    }
                }
            }
        }
        int progress = 0;
        // Progress is looked up by book id, so every row of one book shows the same value; a
        // failing lookup leaves 0.
        try {
            progress = ChapterListTask.getProgress(chapterInfo.getBookId());
        } catch (Exception e) {
        }
        progressBar.setProgress(progress);

        titleView.setText(buffer.toString());

        // The selection colour is applied last so it overrides both the normal and the dimmed paid
        // colour.
        ChapterSelectState state = getItem().getState();
        if (state != null) {
            if (state.isSelected()) {
                if (isNightMode) {
                    titleView.setTextColor(resolveColor(R.color.col_31588c));
                } else {
                    titleView.setTextColor(resolveColor(R.color.col_529bff));
                }
            }
        }
        // A null state keeps the divider visible; only a state that reports it hidden removes it.
        divider.setVisibility(View.VISIBLE);
        if(state != null && !state.isDividerVisible()){
            divider.setVisibility(View.GONE);
        }

    }

    private int resolveColor(int resId){
        return getMyContext().getResources().getColor(resId);
    }

    @Override
    protected void onRefreshView() {
        updateView();
    }

    @Override
    protected void onDestroy() {
        // Only titleView is cleared, so updateView must not run after onDestroy.
        titleView = null;
    }

    @Override
    protected void onRecycleItem() {
    }

}
