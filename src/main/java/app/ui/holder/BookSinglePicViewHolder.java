package app.ui.holder;

import android.content.Context;
import android.view.View;

import com.pelverix.R;

/**
 * The single banner of a library channel: its image and title; the row's
 * style adds a gap above or below it. The category id of the channel is kept for statistics.
 */
public class BookSinglePicViewHolder extends BookPicViewHolder {

    public BookSinglePicViewHolder(View view, Context context) {
        super(view, context, R.id.item_fg_book_library_singlepic_list_iv, R.id.item_fg_book_library_singlepic_list_title);
    }
}
