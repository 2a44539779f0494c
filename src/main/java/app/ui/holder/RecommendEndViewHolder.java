/*
 * Binds the closing "more" row of a list. onBind shows the BookTagMore title, and bindEvent makes
 * the whole row open its land model.
 */
package app.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.BookTagMore;
import com.pelverix.util.LandTypeRouter;

/** The "more" row at the end of a recommendation list: its title; a tap opens its landing page. */
public class RecommendEndViewHolder extends HotItemHolder<BookTagMore> {

    private TextView titleView;

    @Override
    public void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.item_br_end_more_title);
    }

    @Override
    public void onBind() {
        BookTagMore more = getData();
        if (more != null) titleView.setText(more.getTitle());
    }

    @Override
    public void bindEvent() {
        final BookTagMore more = getData();
        // Without data or a land model, no click listener is set.
        if (more == null || more.getLandModel() == null) return;
        getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view's context is used for dispatch, and the final local keeps the
                // bound item for the listener.
                LandTypeRouter.dispatchLand(v.getContext(), more.getLandModel());
            }
        });
    }
}
