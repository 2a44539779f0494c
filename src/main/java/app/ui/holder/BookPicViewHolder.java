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
import kit.DensityUtil;

/**
 * A banner cell of a library channel (one of four): its image and title; the row's
 * style adds a gap above or below it. The category id of the channel is kept for statistics.
 */
public class BookPicViewHolder extends BaseItemHolder2 {

    private String categoryId;

    private ImageView imageView;

    private TextView titleView;

    private final int imageId, titleId;

    public BookPicViewHolder(View view, Context context) {
        this(view, context, R.id.item_fg_book_library_pic_list_iv, R.id.item_fg_book_library_pic_list_title);
    }

    /** A cell of the given image and title views. */
    protected BookPicViewHolder(View view, Context context, int imageId, int titleId) {
        super(view, context);
        this.imageId = imageId;
        this.titleId = titleId;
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
        imageView = findView(imageId);
        titleView = findView(titleId);
    }

    @Override
    protected void onBindItem() {
        onBindCell(getItem().getData());
        Object state = getItem().getState();
        int gap = DensityUtil.dip2px(getContext(), 7);
        boolean top = state instanceof ItemStyle && ((ItemStyle) state).isTopSpace();
        boolean bottom = state instanceof ItemStyle && ((ItemStyle) state).isBottomSpace();
        getRootView().setPadding(getRootView().getPaddingLeft(), top ? gap : 0, getRootView().getPaddingRight(), bottom ? gap : 0);
    }

    /** Shows the cell's data: a ChannelItem2's title and image. */
    protected void onBindCell(Object data) {
        if (data instanceof ChannelItem2) {
            ChannelItem2 item = (ChannelItem2) data;
            showCell(item.getTitle(), item.getImg());
        }
    }

    protected void showCell(String title, String img) {
        titleView.setText(title);
        imageView.setImageResource(R.drawable.ic_book_default);
        ImageLoaderUtil.displayPublicImage(img, imageView, R.drawable.ic_book_default);
    }
}
