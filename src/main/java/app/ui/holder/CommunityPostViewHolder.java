package app.ui.holder;

import android.content.Context;
import android.view.View;
import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;

/** A post list entry of the community page: it shows its layout only. */
public class CommunityPostViewHolder extends BaseItemHolder2 {

    public CommunityPostViewHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
    }

    @Override
    protected void onBindItem() {
    }
}
