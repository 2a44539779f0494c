package app.ui.holder;

import android.content.Context;
import android.view.View;
import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;

/** A navigation entry of the community page: it shows its layout only. */
public class CommunityNavViewHolder extends BaseItemHolder2 {

    public CommunityNavViewHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
    }

    @Override
    protected void onBindItem() {
    }
}
