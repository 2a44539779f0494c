package app.ui.holder;

import android.view.View;

/** A spacer between the store page's sections (type 5). It shows its layout only. */
public class HotRankHolder extends HotItemHolder<Object> {

    @Override
    public void bindViews(View view) {
    }

    @Override
    public void onBind() {
    }
}
