package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.model.ChannelItem2;
import com.pelverix.util.ImageLoaderUtil;

import holder.ItemStyle;

/**
 * A banner cell of a library channel (one of four): its image and title; the row's
 * style adds a gap above or below it. The category id of the channel is kept for statistics.
 */
public class BookPicViewHolder extends BaseItemHolder2 {

    private String categoryId;

    private ImageView imageView;

    private TextView titleView;

    public BookPicViewHolder(View view, Context context) {
        super(view, context);
    }

    /** The channel's category id (for statistics); returns this holder. */
    public BookPicViewHolder setCategoryId(String categoryId) {
        this.categoryId = categoryId;
        return this;
    }

    public String getCategoryId() {
        return categoryId;
    }

    @Override
    protected void onInitViews(View view) {
        imageView = findView(R.id.item_fg_book_library_pic_list_iv);
        titleView = findView(R.id.item_fg_book_library_pic_list_title);
    }

    @Override
    protected void onBindItem() {
        Object data = getItem().getData();
        if (data instanceof ChannelItem2) {
            ChannelItem2 item = (ChannelItem2) data;
            titleView.setText(item.getTitle());
            imageView.setImageResource(R.drawable.ic_book_default);
            ImageLoaderUtil.displayPublicImage(item.getImg(), imageView, R.drawable.ic_book_default);
        }
        Object state = getItem().getState();
        int gap = (int) (7 * getContext().getResources().getDisplayMetrics().density);
        boolean top = state instanceof ItemStyle && ((ItemStyle) state).isTopSpace();
        boolean bottom = state instanceof ItemStyle && ((ItemStyle) state).isBottomSpace();
        getRootView().setPadding(getRootView().getPaddingLeft(), top ? gap : 0, getRootView().getPaddingRight(), bottom ? gap : 0);
    }
}
