/*
 * Binds a SpecialSeries into a series card whose content area is sized once, at view init, to a
 * fixed aspect ratio. Binding sets the series name and then shows either one large cover, when the
 * series has its own image, or up to three small covers taken from its books. A refresh rebinds
 * only the title and leaves the covers as they were.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viewholder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.model.SeriesInfo;
import com.pelverix.model.SpecialSeries;
import com.pelverix.util.ImageLoaderUtil;
import kit.DensityUtil;
import kit.StringUtil;
import kit.UriUtil;

import java.util.List;

public class BookSeriesHolder extends BaseViewHolder<SeriesInfo, Void> {

    ImageView cover;

    TextView title;

    ImageView cover1;

    ImageView cover2;

    ImageView cover3;

    LinearLayout contentLayout;

    LinearLayout childLayout;

    public BookSeriesHolder(View convertView, Context context) {
        super(convertView, context);
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onInitViews(View convertView) {
        cover = (ImageView) find(R.id.item_book_list_iv);
        title = (TextView) find(R.id.item_book_list_title);
        cover1 = (ImageView) find(R.id.item_book_list_iv_1);
        cover2 = (ImageView) find(R.id.item_book_list_iv_2);
        cover3 = (ImageView) find(R.id.item_book_list_iv_3);

        contentLayout = (LinearLayout) find(R.id.item_book_special_list_content_layout);
        childLayout = (LinearLayout) find(R.id.item_book_special_list_content_layout_child);

        int width = DensityUtil.getDisplay(getMyContext()).getWidth();

        // Width is the display width less 10 dp on each side. For example, a 1080 px display where
        // 10 dp is 30 px gives 1020 px, and the height below becomes 1020 * 3 / 7 = 437 px after
        // integer division.
        width = width - DensityUtil.dip2px(getMyContext(), 10) * 2;

        // Content area keeps a 7:3 aspect ratio
        int height = width * 3 / 7;

        UriUtil.setLayoutParamsByPX(contentLayout, width, height);
    }

    @Override
    protected void onBindItem() {

        bindTitle();

        bindCovers();


    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        bindTitle();
    }

    @Override
    protected void onDestroy() {
        onRecycleItem();
        cover = null;
        title = null;
    }

    private void bindTitle() {
        SpecialSeries book = (SpecialSeries) getItem().getData();
        title.setText(book.getSeriesName());
    }

    private void bindCovers() {
        SpecialSeries book = (SpecialSeries) getItem().getData();
        String imgUrl = book.getGenericImageURL(1);

        // The check is on getImageUrl, but the image loaded is the getGenericImageURL(1) value
        // computed above.
        if (StringUtil.isEmpty(book.getImageUrl())) {
            cover.setVisibility(View.GONE);
            childLayout.setVisibility(View.VISIBLE);
        } else {
            cover.setVisibility(View.VISIBLE);
            childLayout.setVisibility(View.GONE);
            ImageLoaderUtil.displaySeriesImage(imgUrl, book, cover);
            return;
        }

        // The small covers are cleared before filling, so a recycled card does not keep another
        // series' images in slots this series leaves empty.
        cover1.setImageDrawable(null);
        cover2.setImageDrawable(null);
        cover3.setImageDrawable(null);

        List<Book> books = book.getBookInfos();
        // A null or empty book list leaves the three small covers empty.
        if (books == null || books.size() <= 0)
            return;

        ImageView[] imgs = new ImageView[]{cover1, cover2, cover3};

        int len = 3;
        int count = 0;

        // Fill up to three covers, skipping books without a cover URL
        for (Book b : books) {
            String url = b.getGenericBookCoverURL();

            if (StringUtil.isEmpty(url))
                continue;

            if (count < len)
                ImageLoaderUtil.displayBookImage(url, b, imgs[count]);

            count++;
            if (count >= len)
                return;
        }
    }

}
