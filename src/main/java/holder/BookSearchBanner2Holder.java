package holder;

import android.content.Context;
import android.view.View;

import com.pelverix.R;

/** A banner of the search results (other types): its image and text; a tap opens its landing page. */
public class BookSearchBanner2Holder extends BookSearchBannerHolder {

    public BookSearchBanner2Holder(View view, Context context) {
        super(view, context, R.id.item_book_search_banner2_iv, R.id.item_book_search_banner2_desc);
    }
}
