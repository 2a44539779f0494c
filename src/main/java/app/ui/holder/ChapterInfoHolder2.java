/*
 * Draws one row of a chapter list: the title, a paid-chapter flag, a reading-progress bar and an
 * optional divider, with colors chosen for the night or day theme. Binding and refreshing both go
 * through refreshContent, which returns early unless the item data is a ChapterItem. The title
 * color is set in layers: first the theme's base color, then a dimmer color when the chapter needs
 * payment, then a highlight color when the item's ChapterSelectState is selected. Because each
 * step overwrites the previous one, a selected paid chapter shows the highlight color.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.R2aActivity;
import com.pelverix.core.ChapterItem;
import com.pelverix.model.Book;
import com.pelverix.model.ChapterInfo;
import com.pelverix.task.ChapterListTask;
import com.pelverix.widget.VerticalProgressBar;

import com.pelverix.core.ThemeManager;

public class ChapterInfoHolder2 extends BaseItemHolder2 {

    TextView chapterTitle;
    ImageView moneyFlag;
    VerticalProgressBar progressBar;
    TextView divider;
    Book chapter;
    private Book book;

    /**
     * The book passed here is stored in its own field and is separate from the chapter field
     * handed to the purchase lookup.
     */
    public ChapterInfoHolder2(View base, Context context, Book book) {
        super(base, context);
        this.book = book;
    }

    @Override
    protected void onInitViews(View view) {
        chapterTitle = findView(R.id.item_chapter_info_tv);
        moneyFlag = findView(R.id.item_chapter_info_iv_money_flag);
        progressBar = findView(R.id.item_chapter_info_progress);
        divider = findView(R.id.item_chapter_info_divider);
    }

    @Override
    protected void onBindItem() {
        refreshContent();
    }

    private void refreshContent() {
        if (!(getItem().getData() instanceof ChapterItem)) {
            return;
        }
        ChapterItem ci = (ChapterItem) getItem().getData();
        StringBuffer chapterTitleTextStr = new StringBuffer();
        // The title comes from the chapter info's name when one is attached, otherwise from the
        // item's own title.
        if (ci.getChapterInfo() != null) {
            chapterTitleTextStr.append(ci.getChapterInfo().getName());
        } else {
            chapterTitleTextStr.append(ci.getTitle());
        }
        boolean isNight = ThemeManager.getInstance().getTheme().equals("night");
        // The flag is hidden before the paid check because the same row views are reused for other
        // chapters.
        moneyFlag.setVisibility(View.GONE);
        if (isNight) {
            chapterTitle.setTextColor(resolveColor(R.color.col_7b7f82));
        } else {
            chapterTitle.setTextColor(resolveColor(R.color.col_353C46));
        }
        ChapterInfo ch = ci.getChapterInfo();

        // The paid flag shows only when chapter info exists, the purchase info computed for its
        // coin price has a pay number above zero, and ads are not enabled for that chapter id.
        if (ch != null && R2aActivity.getPurchaseInfoForChapter(ch, ch.getCoin(), chapter).getPayNum() > 0
                && !BookReadingActivityNew.isAdEnabled(ch.getId())) {
            moneyFlag.setVisibility(View.VISIBLE);
            if (isNight) {
                chapterTitle.setTextColor(resolveColor(R.color.col_4c5054));
            } else {
                chapterTitle.setTextColor(resolveColor(R.color.col_919191));
            }
        }

        int progress = 0;
        // If the progress lookup throws, the bar shows 0.
        try {
            progress = ChapterListTask.getProgress(ci.getChapterKey());
        } catch (Exception e) {
        }
        progressBar.setProgress(progress);
        chapterTitle.setText(chapterTitleTextStr.toString());
        // Selection color and divider are handled only for a ChapterSelectState; with any other
        // state the divider keeps whatever visibility it had before.
        if (getItem().getState() instanceof ChapterSelectState) {
            ChapterSelectState css = (ChapterSelectState) getItem().getState();
            if (css.isSelected()) {
                if (isNight) {
                    chapterTitle.setTextColor(resolveColor(R.color.col_31588c));
                } else {
                    chapterTitle.setTextColor(resolveColor(R.color.col_529bff));
                }
            }
            divider.setVisibility(View.VISIBLE);
            if (!css.isDividerVisible()) {
                divider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resolves a color resource id to an ARGB value through the context's resources.
     */
    private int resolveColor(int colorResId) {
        return getContext().getResources().getColor(colorResId);
    }

    @Override
    protected void onRefreshView() {
        refreshContent();
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected void onRecycleItem() {

    }
}
