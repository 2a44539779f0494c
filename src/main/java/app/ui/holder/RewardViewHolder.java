package app.ui.holder;

import android.content.Context;
import android.view.View;
import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;

/** A gift that may be given to a book: it shows its layout only. */
public class RewardViewHolder extends BaseItemHolder2 {

    public RewardViewHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
    }

    @Override
    protected void onBindItem() {
    }
}
