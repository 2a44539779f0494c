package app.ui.holder;

import android.view.View;

/** The space above a horizontal book list (type 24). It shows its layout only. */
public class HotTypeTwentyFourHolder extends HotItemHolder<Object> {

    @Override
    public void bindViews(View view) {
    }

    @Override
    public void onBind() {
    }
}
