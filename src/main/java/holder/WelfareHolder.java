/*
 * Shows a Welfare in a HotItemHolder row, with the work split three ways: bindViews finds the
 * views, onBind sets the texts and loadImages loads the icon. Both onBind and loadImages read the
 * data again each time and do nothing when it is null.
 */
package holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.Welfare;
import com.pelverix.util.ImageLoaderUtil;

import app.ui.holder.HotItemHolder;

/** A newcomer welfare row: its icon, title, intro and what to do for it. */
public class WelfareHolder extends HotItemHolder<Welfare> {

    private ImageView iconView;

    private TextView titleView;

    private TextView introView;

    private TextView performView;

    @Override
    public void bindViews(View view) {
        iconView = (ImageView) view.findViewById(R.id.item_newcomer_welfare_icon);
        titleView = (TextView) view.findViewById(R.id.item_newcomer_welfare_title);
        introView = (TextView) view.findViewById(R.id.item_newcomer_welfare_intro);
        performView = (TextView) view.findViewById(R.id.item_newcomer_welfare_perform);
    }

    @Override
    public void onBind() {
        Welfare welfare = getData();
        // A null Welfare leaves the texts as they were last bound.
        if (welfare == null) return;
        titleView.setText(welfare.getTitle());
        introView.setText(welfare.getIntro());
        performView.setText(welfare.getPerformDesc());
    }

    @Override
    public void loadImages() {
        Welfare welfare = getData();
        // The icon is set only here and not in onBind, so binding the texts never starts an image
        // load on its own.
        if (welfare != null) ImageLoaderUtil.displayPublicImage(welfare.getIcon(), iconView, R.drawable.ic_book_default);
    }
}
