package app.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.pelverix.R;

/** The header of the "recommended for you" feed under a book's last page (type 16). */
public class HotTypeSixteenHolder extends HotItemHolder<Object> {

    private TextView titleView;

    @Override
    public void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.item_hot_16_title);
    }

    @Override
    public void onBind() {
        titleView.setText("猜你喜欢");
    }
}
