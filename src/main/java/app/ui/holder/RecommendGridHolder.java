package app.ui.holder;

import android.content.Context;
import android.view.View;

import com.pelverix.R;

/** A book recommended on the search page: cover and title. */
public class RecommendGridHolder extends UserOtherLikeViewHolder {

    public RecommendGridHolder(View view, Context context) {
        super(view, context, R.id.item_book_search_recommend_grid_cover, R.id.item_book_search_recommend_grid_title);
    }
}
