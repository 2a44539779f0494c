package app.ui.holder;

import android.content.Context;
import android.view.View;
import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;

/** The 1dp divider line between rows: it shows its layout only. */
public class DividerViewHolder extends BaseItemHolder2 {

    public DividerViewHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
    }

    @Override
    protected void onBindItem() {
    }
}
