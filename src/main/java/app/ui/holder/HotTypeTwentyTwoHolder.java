package app.ui.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelverix.R;
import com.pelverix.model.Book;

import java.util.List;

/**
 * A horizontally scrolling row of books, spanSize of them across the screen at a time, each a
 * cover over its title; a tap on one reports it to the row's callback (type 22).
 */
public class HotTypeTwentyTwoHolder extends HotItemHolder<List<Book>> {

    private final int columnCount;

    private final int spanSize;

    private LinearLayout container;

    public HotTypeTwentyTwoHolder(int columnCount, int spanSize) {
        this.columnCount = columnCount;
        this.spanSize = Math.max(1, spanSize);
    }

    @Override
    public void bindViews(View view) {
        container = (LinearLayout) view.findViewById(R.id.item_hot_22_container);
    }

    @Override
    public void onBind() {
        container.removeAllViews();
        List<Book> books = getData();
        if (books == null) return;
        int width = container.getResources().getDisplayMetrics().widthPixels / spanSize;
        for (int i = 0; i < books.size(); i++) {
            Book book = books.get(i);
            View cell = HotPairHolder.bookCell(container, book);
            if (section != null) {
                cell.setOnClickListener(new HotTripleHolder.RowClickListener(section.getStat(), book, columnCount, section.getCcb(), i));
            }
            container.addView(cell, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
