package app.ui.holder;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.activity.ClassifyDetailsActivity;
import com.pelverix.model.ChannelItem3;

/**
 * A category cell of a library channel: its image and name, a tap opens the category's books; the row's
 * style adds a gap above or below it. The category id of the channel is kept for statistics.
 */
public class BookBodyViewHolder extends BookPicViewHolder {

    public BookBodyViewHolder(View view, Context context) {
        super(view, context, R.id.item_fg_book_library_body_list_iv, R.id.item_fg_book_library_body_list_title);
    }

    /** Shows a ChannelItem3's name and image. */
    @Override
    protected void onBindCell(Object data) {
        if (data instanceof ChannelItem3) {
            ChannelItem3 item = (ChannelItem3) data;
            showCell(item.getName(), item.getImg());
            getRootView().setOnClickListener(v -> v.getContext().startActivity(ClassifyDetailsActivity.createIntent(v.getContext(), item)));
        }
    }
}
