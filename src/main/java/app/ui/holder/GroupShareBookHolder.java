/*
 * Shows one book shared in a group chat history: cover, title, size, sender, time, and whether the
 * book is already on the shelf. Books not yet on the shelf show a download button. Its click is
 * passed to the item's click dispatcher with this row's position, so the screen owning the list
 * decides what a download does.
 */
package app.ui.holder;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.im.domain.GroupShareBookHistory;
import com.pelverix.util.ImageLoaderUtil;

public class GroupShareBookHolder extends com.pelverix.base.BaseItemHolder2 implements View.OnClickListener {

    ImageView coverImage;

    ImageView downloadButton;

    TextView titleText;

    TextView sizeText;

    TextView fromText;

    TextView timeText;

    TextView inShelfText;

    public GroupShareBookHolder(View itemView, Context myContext) {
        super(itemView, myContext);

    }

    @Override
    protected void onInitViews(View root) {
        this.coverImage = (ImageView) findView(R.id.book_cover);
        this.downloadButton = (ImageView) findView(R.id.download);
        this.titleText = (TextView) findView(R.id.book_title);
        this.sizeText = (TextView) findView(R.id.size);
        this.fromText = (TextView) findView(R.id.from);
        // The time view id comes from the core SDK's R class, not the app's own.
        this.timeText = (TextView) findView(com.core.sdk.R.id.time);
        this.inShelfText = (TextView) findView(R.id.already_in_bookshelf);
    }

    @Override
    protected void onBindItem() {
        Object target = getItem().getData();
        if (target instanceof GroupShareBookHistory) {
            GroupShareBookHistory book = (GroupShareBookHistory) target;
            ImageLoaderUtil.displayImage2(book.getBookCoverUrl(), this.coverImage);
            // Books already on the shelf hide the download button and show the shelf label
            // instead. Both views are set in each branch, so a reused row never shows both.
            if (book.isAlreadyExit()) {
                this.downloadButton.setVisibility(View.GONE);
                this.inShelfText.setVisibility(View.VISIBLE);
            } else {
                this.downloadButton.setVisibility(View.VISIBLE);
                this.downloadButton.setOnClickListener(this);
                this.inShelfText.setVisibility(View.GONE);
            }
            this.sizeText.setText(book.getBookSizeExp());
            this.timeText.setText(book.getCreateDate());
            // The sender text is parsed as HTML, so markup in it is rendered rather than shown
            // literally.
            this.fromText.setText(Html.fromHtml(book.getFrom()));
            this.titleText.setText(book.getBookTitle());
        }
    }

    @Override
    protected void onRecycleItem() {
    }

    @Override
    protected void onRefreshView() {
    }

    @Override
    protected void onDestroy() {
    }

    @Override
    public void onClick(View view) {
        // getPosition is read at click time, so it reports the row's current position.
        getItem().dispatchClick(view, getPosition());
    }
}
