/*
 * Shows fixed text in the "more" row's text view and never reads the row's item data, so every
 * such row looks the same whatever it holds.
 */
package holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.ah3.BaseListHolder;

/** The "more" row of the sign-in page's card list. */
public class SignDetailMoreHolder extends BaseListHolder {

    private TextView moreView;

    public SignDetailMoreHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void bindViews(View rootView) {
        moreView = findView(R.id.layout_sign_detail_more_tv);
    }

    @Override
    protected void bindData() {
        moreView.setText("查看更多");
    }
}
