/*
 * Fills the row that ends a list with a fixed "no more" text. The text view is found once in
 * onInitViews, and the row reads no data.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;

/** The row that ends a list: a "no more" line. */
public class DataEndViewHolder extends BaseItemHolder2 {

    private TextView tvView;

    public DataEndViewHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        tvView = findView(R.id.layout_data_end_tv);
    }

    @Override
    protected void onBindItem() {
        tvView.setText("没有更多了");
    }
}
