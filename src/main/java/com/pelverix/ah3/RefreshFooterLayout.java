/*
 * A full-width footer holding one centred, padded text line. The loading flag is only stored for
 * WrapRecyclerView to read and write; setting it changes nothing on screen here.
 */
package com.pelverix.ah3;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelverix.recycler.WrapRecyclerView;

/** The load-more footer of a WrapRecyclerView: a "loading" line, shown while loading. */
public class RefreshFooterLayout extends FrameLayout implements WrapRecyclerView.LoadMoreView {

    private boolean loading;

    public RefreshFooterLayout(Context context) {
        super(context);
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        // 12 dp converted with the display density, for example 24 px at density 2.0.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        textView.setPadding(0, pad, 0, pad);
        textView.setText("正在加载...");
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Sets its own full-width, wrap-height params at construction, before any parent adds it.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public View getView() {
        // The footer is itself the view that gets shown.
        return this;
    }
}
