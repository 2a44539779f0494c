/*
 * Shows a native ad in a search-result row. The three views are found once at init, and on each
 * bind the row's data is cast to NativeAdResponse and its title, description and image are put
 * into them.
 */
package holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.util.ImageLoaderUtil;
import com.yq.adt.NativeAdResponse;

/** An ad among the search results: its image, title and description. */
public class BookSearchAdvHolder extends BaseItemHolder {

    private ImageView imageView;

    private TextView titleView;

    private TextView descView;

    public BookSearchAdvHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        imageView = findView(R.id.item_book_search_adv_iv);
        titleView = findView(R.id.item_book_search_adv_title);
        descView = findView(R.id.item_book_search_adv_desc);
    }

    @Override
    protected void onBindItem() {
        // The row's data must be a NativeAdResponse; any other type fails this cast with a
        // ClassCastException.
        NativeAdResponse ad = (NativeAdResponse) getItem().getData();
        titleView.setText(ad.getTitle());
        descView.setText(ad.getDesc());
        ImageLoaderUtil.displayPublicImage(ad.getImageUrl(), imageView, R.drawable.ic_book_default);
    }
}
