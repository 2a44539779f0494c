/*
 * Displays a skin option in a recycler list: a sample text drawn with the skin's text color and
 * background, and an icon that marks whether the skin is applied. A tap on either view ends up
 * reporting a state change to the adapter item with the root view and the layout position.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.RecyclerViewHolder;

import com.pelverix.R;
import com.pelverix.model.Skin;

public class SkinHolder extends RecyclerViewHolder<Skin, Void> implements View.OnClickListener {
    private TextView effectText;
    private ImageView applyIcon;

    public SkinHolder(final View rootView, Context context) {
        super(rootView, context);
    }

    @Override
    protected void onInitViews(View rootView) {
        effectText = find(R.id.item_toggle_skin_recycler_effect);
        applyIcon = find(R.id.item_toggle_skin_recycler_apply);
    }

    @Override
    protected void onBindItem() {
        bindContent();
    }

    @Override
    public void onScrollStateChanged(ViewGroup parent, int state) {

    }

    @Override
    public void onScroll(ViewGroup parent, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    protected void onRefreshView() {
        bindContent();
    }

    @Override
    protected void onRecycleItem() {
    }

    @Override
    protected void onDestroy() {

    }

    /**
     * Returns early for a null skin. The click listeners are attached on every bind rather than in
     * onInitViews, so rebinding only reassigns the same listener.
     */
    private void bindContent() {
        Skin skin = getItem().getData();
        if (skin == null) {
            return;
        }

        effectText.setText(skin.getDesc());
        effectText.setTextColor(skin.getTextColor());

        if (skin.isApply()) {
            applyIcon.setImageResource(R.drawable.cb_checked);
        } else {
            applyIcon.setImageResource(R.drawable.cb_normal);
        }
        // The skin's drawable becomes the background of the sample text, so the row previews the
        // skin.
        effectText.setBackgroundDrawable(skin.getSkin());

        effectText.setOnClickListener(this);
        applyIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == effectText) {
            // A tap on the sample is forwarded to the apply icon through performClick, so both
            // taps share one handling branch.
            applyIcon.performClick();
        } else if (v == applyIcon) {
            getItem().notifyStateChanged(getRootView(), getLayoutPosition());
        }
    }
}
