/*
 * Binds a recommended book in a daily reading list: the title, the recommendation text, a cover
 * loaded from the CDN, and a shelf button whose label and opacity follow the item's ReadingState.
 * Taps on the reading and add-to-shelf buttons are reported through the list item's state-change
 * listener, along with a flag that says which button was pressed. A refresh rebinds only the text
 * and the shelf state, so the cover stays as loaded.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.ApiClient;

import com.core.sdk.ui.adapter.ListItem;
import com.pelverix.R;
import com.pelverix.model.BookRecommend;
import com.pelverix.ah3.BaseListHolder;
import com.pelverix.util.ImageLoaderUtil;

public class TodayReadHolder extends BaseListHolder implements View.OnClickListener {

    private ImageView coverView;
    private TextView titleView;
    private TextView descView;
    private TextView readingButton;
    private TextView addShelfButton;

    private LinearLayout tagLayout;
    private TextView topTagView;
    private TextView topTagDescView;

    public TodayReadHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void bindViews(View rootView) {
        this.coverView = findView(R.id.item_today_read_iv);
        this.titleView = findView(R.id.item_today_read_title);
        this.descView = findView(R.id.item_today_read_desc);
        this.readingButton = findView(R.id.item_today_read_reading);
        this.readingButton.setOnClickListener(this);
        this.addShelfButton = findView(R.id.item_today_read_add_shelf);
        this.addShelfButton.setOnClickListener(this);
        this.tagLayout = findView(R.id.item_today_read_top_tag_layout);
        this.topTagView = findView(R.id.item_today_read_top_tag_tv);
        this.topTagDescView = findView(R.id.item_today_read_top_tag_desc_tv);
    }

    @Override
    protected void bindData() {
        bindInfo();
        bindCover();
    }

    private void bindInfo() {
        // Data that is not a BookRecommend is ignored, and the views keep what they showed before.
        if (getListItem().getData() instanceof BookRecommend) {
            BookRecommend rd = (BookRecommend) getListItem().getData();
            this.titleView.setText(rd.getTitle());
            this.descView.setText(rd.getRecommendTxt());
            // The top tag block is hidden with INVISIBLE, so it still takes up its layout space.
            this.tagLayout.setVisibility(View.INVISIBLE);
            // Whenever the data is a BookRecommend, the state must be a ReadingState, or this cast
            // fails.
            ReadingState state = (ReadingState) getListItem().getState();
            if (state.isAdded()) {
                this.addShelfButton.setText("已添加");
                // An added book gets a dimmed button at alpha 0.8 and a different label. The other
                // branch resets alpha to 1 so reused rows recover.
                this.addShelfButton.setAlpha(0.8f);
            } else {
                this.addShelfButton.setText("加书架");
                this.addShelfButton.setAlpha(1f);
            }
        }
    }

    private void bindCover() {
        if (getListItem().getData() instanceof BookRecommend) {
            // The cover path becomes a full URL through ApiClient.getCdnUrl. The same URL is
            // passed to the loader twice, with the default book image as the placeholder.
            String url = ApiClient.getCdnUrl(((BookRecommend) getListItem().getData()).getBookCover());
            ImageLoaderUtil.displayDefaultImage(url, url, coverView, R.drawable.ic_book_default);
        }
    }

    @Override
    public void onClick(View v) {
        // 1: add to shelf, 0: start reading, -1: any other view
        int flag = -1;
        if (v == this.addShelfButton) {
            flag = 1;
        } else if (v == this.readingButton) {
            flag = 0;
        }

        // Nothing is sent if the item has no listener. The position is read from
        // getAdapterPosition at click time.
        if (getListItem().getOnAdapterItemStateChangeListener() != null) {
            getListItem().getOnAdapterItemStateChangeListener().onStateChanged(getListItem(), v, this.getAdapterPosition(), flag);
        }
    }

    @Override
    protected void refresh() {
        bindInfo();
    }

    @Override
    protected boolean handleItemChanged(ListItem listItem) {
        return super.handleItemChanged(listItem);
    }

    @Override
    protected void clearData() {

    }
}
