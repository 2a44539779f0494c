package app.ui.holder;

import android.view.View;

import com.pelverix.R;

/** A small row of one book: cover, title and author; a tap reports the book to the row's callback (type 8). */
public class HotTileHolder extends HotListHolder {

    public HotTileHolder() {
        super(R.id.item_hot_8_cover, R.id.item_hot_8_title, R.id.item_hot_8_author, R.id.item_hot_8_intro, View.GONE);
    }
}
