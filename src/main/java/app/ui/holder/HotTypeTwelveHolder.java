/*
 * Lays out book-bag cards in one row. onBind clears the container and adds one TextView per bag,
 * each showing the bag's title, intro and book count on three lines.
 */
package app.ui.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.BagCard;

import java.util.List;

/** The book bags of the store page, columnCount at most side by side: each bag's title, intro and book count (type 12). */
public class HotTypeTwelveHolder extends HotItemHolder<List<BagCard>> {

    private final int columnCount;

    private LinearLayout container;

    public HotTypeTwelveHolder(int columnCount) {
        // Values below 1 become 1.
        this.columnCount = Math.max(1, columnCount);
    }

    @Override
    public void bindViews(View view) {
        container = (LinearLayout) view.findViewById(R.id.item_hot_12_container);
    }

    @Override
    public void onBind() {
        // Clearing first stops a rebind from stacking new cells after the old ones.
        container.removeAllViews();
        List<BagCard> bags = getData();
        if (bags == null) return;
        // The cap is the larger of columnCount and 3: with columnCount 2 and five bags, three
        // cells are added, and with columnCount 4, four.
        for (int i = 0; i < bags.size() && i < Math.max(columnCount, 3); i++) {
            BagCard bag = bags.get(i);
            TextView cell = new TextView(container.getContext());
            cell.setText(bag.getTitle() + "\n" + bag.getIntro() + "\n" + bag.getBookCount() + "本");
            // Zero width with weight 1 splits the row's width equally among the added cells.
            container.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
    }
}
