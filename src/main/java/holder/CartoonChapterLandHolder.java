package holder;

import android.content.Context;
import android.view.View;
import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;

/** A chapter row of a comic's table of contents in landscape: it shows its layout only. */
public class CartoonChapterLandHolder extends BaseItemHolder2 {

    private final int mode;

    private final String source;

    public CartoonChapterLandHolder(View view, Context context, int mode, String source) {
        super(view, context);
        this.mode = mode;
        this.source = source;
    }

    @Override
    protected void onInitViews(View view) {
    }

    @Override
    protected void onBindItem() {
    }
}
