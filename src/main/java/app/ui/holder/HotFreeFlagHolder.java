package app.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.pelverix.R;

/** The head of the limited-time free section: its title (the row's data) (type 18). */
public class HotFreeFlagHolder extends HotItemHolder<Object> {

    private TextView titleView;

    @Override
    public void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.item_free_limit_flag_title);
    }

    @Override
    public void onBind() {
        titleView.setText(getData() == null ? "限时免费" : String.valueOf(getData()));
    }
}
