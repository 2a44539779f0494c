/*
 * Binds either a SpecialSeries or a SeriesItem into a series row with a title, description,
 * optional tag and order text, and up to three covers filled in the order large, middle, small.
 * Each cover load goes through a helper that skips the request when the same URL was last
 * requested for the same cover, and clearUnusedCovers resets the slots the data does not fill.
 * Bind and refresh run the same code, so a refresh goes through that skip check too.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.ApiClient;
import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.model.Book;
import com.pelverix.model.SpecialSeries;
import com.pelverix.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import series.SeriesItem;
import kit.StringUtil;

import java.util.List;

public class SpecialNewHolder extends BaseItemHolder {

    private ImageView smallCover;
    private ImageView middleCover;
    private ImageView largeCover;

    private TextView title;
    private TextView desc;
    private TextView author;
    private TextView tagView;
    private TextView orderView;

    // URL of the last image requested and the cover it was requested for, used to skip
    // reloading the same image into the same cover
    private String lastUrl;
    /**
     * Only one URL and cover pair is remembered, so a load is skipped only when it repeats the
     * request made just before it; with three covers, each load overwrites the pair.
     */
    private int lastCoverId;

    public SpecialNewHolder(View convertView, Context context) {
        super(convertView, context);
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void initViews(View convertView) {
        middleCover = (ImageView) find(R.id.item_book_special_new_middle_iv);
        smallCover = (ImageView) find(R.id.item_book_special_new_small_iv);
        largeCover = (ImageView) find(R.id.item_book_special_new_large_iv);

        title = (TextView) find(R.id.item_book_special_new_title);
        desc = (TextView) find(R.id.item_book_special_new_desc);
        author = (TextView) find(R.id.item_book_special_new_author);
        tagView = (TextView) find(R.id.item_book_special_new_category_tag);
        orderView = (TextView) find(R.id.item_book_special_new_category_order);

        // The author view is hidden for every row and is not shown again anywhere in this holder.
        author.setVisibility(View.GONE);

    }

    @Override
    protected void onBindItem() {
        bindSeries();
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        bindSeries();
    }

    private void bindSeries() {
        Object object = getItem().getData();
        // Null data returns before any view is touched, so the row keeps whatever it showed
        // before; data of any other type also changes nothing.
        if (object == null) {
            return;
        }
        if (object instanceof SpecialSeries) {
            SpecialSeries specialSeries = (SpecialSeries) object;
            title.setText(specialSeries.getSeriesName());
            desc.setText(specialSeries.getSeriesDesc());
            tagView.setVisibility(View.GONE);
            // Shows the favourite count followed by a fixed suffix; for this type the tag view is
            // always hidden.
            orderView.setText(specialSeries.getFavouritedNum() + "人收藏");
            orderView.setVisibility(View.VISIBLE);
            List<Book> books = specialSeries.getBookInfos();
            // For example, two books load the large and middle covers, then clearUnusedCovers(2)
            // resets only the small one; a null list clears all three.
            if (books != null && books.size() > 0) {
                int len = 3;
                if (books.size() < 3) {
                    len = books.size();
                }
                for (int i = 0; i < len; i++) {
                    Book book = books.get(i);
                    if (i == 0)
                        loadBookCover(book, largeCover);
                    if (i == 1)
                        loadBookCover(book, middleCover);
                    if (i == 2)
                        loadBookCover(book, smallCover);
                }
            }
            clearUnusedCovers(books == null ? 0 : Math.min(books.size(), 3));
        } else if (object instanceof SeriesItem) {
            SeriesItem specialSeries = (SeriesItem) object;
            title.setText(specialSeries.getName());
            desc.setText(specialSeries.getDesc());
            String tag = specialSeries.getTag();
            // Tag and order views are shown only when their text is non-empty, which overrides
            // whatever visibility a recycled row had.
            if (StringUtil.isEmpty(tag)) {
                tagView.setVisibility(View.GONE);
            } else {
                tagView.setText(tag);
                tagView.setVisibility(View.VISIBLE);
            }
            String order = specialSeries.getOrderDesc();
            if (StringUtil.isEmpty(order)) {
                orderView.setVisibility(View.GONE);
            } else {
                orderView.setText(order);
                orderView.setVisibility(View.VISIBLE);
            }
            List<String> urls = specialSeries.getUrls();
            if (urls != null && urls.size() > 0) {
                int len = 3;
                if (urls.size() < 3) {
                    len = urls.size();
                }
                for (int i = 0; i < len; i++) {
                    String url = urls.get(i);
                    if (i == 0)
                        loadImageUrl(url, largeCover);
                    if (i == 1)
                        loadImageUrl(url, middleCover);
                    if (i == 2)
                        loadImageUrl(url, smallCover);
                }
            }
            clearUnusedCovers(urls == null ? 0 : Math.min(urls.size(), 3));

        }
    }

    private void loadBookCover(Book book, ImageView cover) {

        try {
            String bUrl = book.getGenericBookCoverURL();
            // Loads when nothing has been requested yet, when the cover differs from the last one,
            // or when the URL differs. A null URL never equals the stored one, so it is always
            // requested. An exception, such as one from getGenericBookCoverURL, shows the default
            // cover.
            if (StringUtil.isEmpty(lastUrl) || lastCoverId != cover.getId() || !lastUrl.equals(bUrl)) {
                ImageLoaderUtil.displayBookImage(bUrl, book, cover);
                lastUrl = bUrl;
                lastCoverId = cover.getId();
            }
        } catch (Exception e) {
            cover.setImageResource(R.drawable.ic_book_default);
        }

    }

    private void loadImageUrl(String url, ImageView cover) {

        try {
            String u = ApiClient.getCdnUrl(url);
            // The comparison uses the CDN URL, while the raw URL is passed to the loader alongside
            // it.
            if (StringUtil.isEmpty(lastUrl) || lastCoverId != cover.getId() || !lastUrl.equals(u)) {
                ImageLoaderUtil.displayDefaultImage(u, url, cover, R.drawable.ic_book_default);
                lastUrl = u;
                lastCoverId = cover.getId();
            }
        } catch (Exception e) {
            cover.setImageResource(R.drawable.ic_book_default);
        }

    }

    private void clearUnusedCovers(int used) {
        ImageView[] covers = {largeCover, middleCover, smallCover};
        // Each cleared cover has its pending load cancelled and gets the default drawable. For
        // example, used = 1 resets the middle and small covers, and used = 3 resets nothing.
        for (int i = used; i < covers.length; i++) {
            // A load still running for this cover would show the earlier row's book over it.
            if (ImageLoader.getInstance().isInited()) {
                // cancelDisplayTask is reached only after the shared loader has been initialized.
                ImageLoader.getInstance().cancelDisplayTask(covers[i]);
            }
            covers[i].setImageResource(R.drawable.ic_book_default);
            // The cover now shows the default, so dropping it as the last target makes the next
            // request for it load even when the URL matches lastUrl.
            if (covers[i].getId() == lastCoverId) {
                lastCoverId = 0;
            }
        }
    }
}
