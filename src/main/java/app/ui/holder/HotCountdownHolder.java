package app.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.CardSection;

/** The title row of a card of the store page: the card's title, and its right text (更多, 换一换) when the card has more (type 3). */
public class HotCountdownHolder extends HotItemHolder<CardSection> {

    private TextView titleView;

    private TextView moreView;

    @Override
    public void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.item_hot_3_title);
        moreView = (TextView) view.findViewById(R.id.item_hot_3_more);
    }

    @Override
    public void onBind() {
        CardSection card = getData();
        if (card == null) return;
        titleView.setText(card.getTitle());
        moreView.setText(card.getRightText());
        moreView.setVisibility(card.isShowRightText() ? View.VISIBLE : View.GONE);
    }
}
