package app.ui.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.R;
import com.pelverix.model.Book;

import viewholder.BaseViewHolder;

/**
 * A book of the upload lists: its title and author, its upload status by the row's flags
 * (uploading, failed with its message), and an action: in the uploaded list (mode 0) share it,
 * in the waiting list (mode 1) whether it is chosen for upload. A tap on the share action tells
 * the row's listener; the chosen mark takes no tap of its own, so a tap on it is the row's tap,
 * which chooses the book. A rebind of the same row shows its state again.
 */
public class ItemViewHolder extends BaseViewHolder<AdapterItem, UploadOptions> implements View.OnClickListener {

    private final int mode;

    private TextView titleView;

    private TextView statusView;

    private TextView actionButton;

    public ItemViewHolder(View view, Context context, int mode) {
        super(view, context);
        this.mode = mode;
    }

    @Override
    protected void onInitViews(View view) {
        titleView = find(R.id.item_user_upload_list_title);
        statusView = find(R.id.item_user_upload_list_status);
        actionButton = find(R.id.item_user_upload_list_action);
        if (mode == 0) {
            actionButton.setOnClickListener(this);
        }
    }

    @Override
    protected void onBindItem() {
        AdapterItem data = getItem().getData();
        String author = data instanceof Book ? ((Book) data).getBookAuthor() : null; // an imported book has none
        titleView.setText(data instanceof Book ? ((Book) data).getBookTitle() + (TextUtils.isEmpty(author) ? "" : "  " + author) : "");
        onRefreshView();
    }

    @Override
    protected void onRefreshView() {
        UploadOptions options = getItem().getState();
        int flags = options == null ? 0 : options.getFlags();
        if ((flags & UploadOptions.FLAG_4) != 0) {
            statusView.setText("上传中...");
        } else if ((flags & UploadOptions.FLAG_8) != 0) {
            statusView.setText(options.getMessage());
        } else {
            statusView.setText("");
        }
        if (mode == 0) {
            actionButton.setText("分享给书友");
        } else {
            actionButton.setText(options != null && options.isVisible() ? "已选" : "未选"); // visible: chosen to upload
        }
    }

    @Override
    public void onClick(View v) {
        getItem().notifyStateChanged(v, getPosIndex());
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
