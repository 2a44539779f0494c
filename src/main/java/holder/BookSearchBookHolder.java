/*
 * Fills a row with up to four recommended book cells taken from a BookItemList. Each cell is built
 * by HotPairHolder.bookCell. A tap on a cell goes to the row item's dispatchClick with that book's
 * index in the list.
 */
package holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.model.Book;
import com.pelverix.model.BookItemList;

import java.util.List;

import app.ui.holder.HotPairHolder;

/** Books recommended on the search page, side by side: each a cover over its title; a tap on one reports it (its index) to the row's listener. */
public class BookSearchBookHolder extends BaseItemHolder {

    private LinearLayout container;

    public BookSearchBookHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        container = findView(R.id.item_book_search_recommend_container);
    }

    @Override
    protected void onBindItem() {
        // Clearing first matters because holders are reused; without it, the cells of the previous
        // row would stay and pile up.
        container.removeAllViews();
        List<Book> books = ((BookItemList) getItem().getData()).getBookItemList();
        // With no list, the row stays empty.
        if (books == null) return;
        // The row is capped at four cells: a list of six fills only four, and a list of two adds
        // just two.
        for (int i = 0; i < books.size() && i < 4; i++) {
            // This final copy lets each click listener keep its own loop index, not the changing
            // counter.
            final int index = i;
            Book book = books.get(i);
            View cell = HotPairHolder.bookCell(container, book);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getItem().dispatchClick(v, index);
                }
            });
            // A width of 0 with weight 1 shares the row equally: with three books, each cell gets
            // a third of the width.
            container.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
    }
}
