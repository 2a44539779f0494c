package app.ui.holder;

import android.view.View;

/** A divider line between rows of the store page (types 7 and 20). It shows its layout only. */
public class HotCarouselHolder extends HotItemHolder<Object> {

    @Override
    public void bindViews(View view) {
    }

    @Override
    public void onBind() {
    }
}
