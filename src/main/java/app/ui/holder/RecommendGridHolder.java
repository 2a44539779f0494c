package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoaderUtil;

/** A book recommended on the search page: cover and title. */
public class RecommendGridHolder extends BaseItemHolder {

    private ImageView coverImage;

    private TextView titleView;

    public RecommendGridHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        coverImage = findView(R.id.item_book_search_recommend_grid_cover);
        titleView = findView(R.id.item_book_search_recommend_grid_title);
    }

    @Override
    protected void onBindItem() {
        Book d = (Book) getItem().getData();
        coverImage.setImageResource(R.drawable.ic_book_default);
        ImageLoaderUtil.displayPublicImage(d.getBookCoverURL(), coverImage, R.drawable.ic_book_default);
        titleView.setText(d.getBookTitle());
    }
}
