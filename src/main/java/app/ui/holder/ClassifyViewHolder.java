package app.ui.holder;

import android.content.Context;
import android.view.View;

import com.pelverix.base.BaseItemHolder2;

/** The row holder of the classify lists (BaseClassifyAdapter and the book lists that share its holders). */
public abstract class ClassifyViewHolder extends BaseItemHolder2 {

    public ClassifyViewHolder(View view, Context context) {
        super(view, context);
    }
}
