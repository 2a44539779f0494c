package app.ui.holder;

import android.content.Context;
import android.view.View;
import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;

/** The 5dp gap between groups of rows: it shows its layout only. */
public class CircleManagerMemberHolder extends BaseItemHolder2 {

    public CircleManagerMemberHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
    }

    @Override
    protected void onBindItem() {
    }
}
