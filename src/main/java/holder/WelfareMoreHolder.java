package holder;

import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.WelfareMoreItem;

import app.ui.holder.HotItemHolder;

/** The row after the newcomer welfare rows that leads to more of them. */
public class WelfareMoreHolder extends HotItemHolder<WelfareMoreItem> {

    private TextView moreView;

    @Override
    public void bindViews(View view) {
        moreView = (TextView) view.findViewById(R.id.item_newcomer_welfare_more_tv);
    }

    @Override
    public void onBind() {
        moreView.setText("查看更多福利");
    }
}
