package app.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.pelverix.R;

/** The banner at the top of the store page while every book is free for all users (type 17). */
public class HotTypeSeventeenHolder extends HotItemHolder<String> {

    private TextView titleView;

    @Override
    public void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.item_hot_17_title);
    }

    @Override
    public void onBind() {
        titleView.setText("全场限时免费，畅读所有书籍");
    }
}
