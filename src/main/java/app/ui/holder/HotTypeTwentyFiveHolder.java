package app.ui.holder;

import android.view.View;

/** The space below a horizontal book list (type 25). It shows its layout only. */
public class HotTypeTwentyFiveHolder extends HotItemHolder<Object> {

    @Override
    public void bindViews(View view) {
    }

    @Override
    public void onBind() {
    }
}
