package app.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.pelverix.R;

/** The last row of the store page once every section is loaded (type 23). */
public class HotTypeTwentyThreeHolder extends HotItemHolder<Object> {

    private TextView endView;

    @Override
    public void bindViews(View view) {
        endView = (TextView) view.findViewById(R.id.item_hot_23_end);
    }

    @Override
    public void onBind() {
        endView.setText("—— 已经到底了 ——");
    }
}
