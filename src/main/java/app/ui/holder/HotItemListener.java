package app.ui.holder;

import android.view.View;

import com.pelverix.model.ChannelItem;

/** Told of a tap on a channel tile of the store page: the tile's view, index and channel. */
public interface HotItemListener {

    void onChannelItemClick(View view, int index, ChannelItem item);

    default void onItemClick(View view, int index, ChannelItem item) {
        onChannelItemClick(view, index, item);
    }
}
