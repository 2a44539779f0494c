/*
 * Shows a SeriesInfo as a card with its name, its description, a keep count followed by a fixed
 * suffix, and up to three book covers. onInitViews collects the cover views in an array in large,
 * middle, small order. onBindItem fills the texts and walks that array alongside the series' book
 * list.
 */
package holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.model.SeriesInfo;
import com.pelverix.util.ImageLoaderUtil;

import java.util.List;

import app.ui.holder.ClassifyViewHolder;

/** A book list (series): its name, description, how many keep it, and the covers of its first three books. */
public class SpecialBookHolder extends ClassifyViewHolder {

    private ImageView[] covers;

    private TextView titleView;

    private TextView descView;

    private TextView countView;

    public SpecialBookHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        // The array order decides which book each view shows: index 0, the large view, gets the
        // first book.
        covers = new ImageView[]{findView(R.id.item_book_special_new_large_iv), findView(R.id.item_book_special_new_middle_iv),
                findView(R.id.item_book_special_new_small_iv)};
        titleView = findView(R.id.item_book_special_new_title);
        descView = findView(R.id.item_book_special_new_desc);
        countView = findView(R.id.item_book_special_new_category_order);
    }

    @Override
    protected void onBindItem() {
        Object data = getItem().getData();
        // Data of any other type leaves the card as it was last bound.
        if (!(data instanceof SeriesInfo)) return;
        SeriesInfo series = (SeriesInfo) data;
        titleView.setText(series.getSeriesName());
        descView.setText(series.getSeriesDesc());
        countView.setText(series.getFavouritedNum() + "人收藏");
        List<Book> books = series.getBookInfos();
        // Each cover is reset first. With 2 books the third cover keeps the default, with a null
        // list all three do, and any books past the third are ignored.
        for (int i = 0; i < covers.length; i++) {
            covers[i].setImageResource(R.drawable.ic_book_default);
            if (books != null && i < books.size()) {
                ImageLoaderUtil.displayBookImage(books.get(i).getBookCoverURL(), books.get(i), covers[i]);
            }
        }
    }
}
