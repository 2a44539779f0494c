/*
 * Builds a row of book cells in code. bindViews finds the container, and each onBind clears it and
 * adds one cell per book, up to columnCount. Each cell comes from bookCell, has weight 1 so the
 * cells share the width evenly, and gets a RowClickListener with the row's stat, the book, list
 * type 2, the row's ccb and the column index. bookCell is static and is also used by
 * HotFreeListHolder.
 */
package app.ui.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoaderUtil;

import java.util.List;
import kit.DensityUtil;

/**
 * A row of books side by side, columnCount of them at most, each a cover over its title; a tap on
 * one reports it to the row's callback (type 2).
 */
public class HotPairHolder extends HotItemHolder<List<Book>> {

    private final int columnCount;

    private final int spanSize;

    private LinearLayout container;

    public HotPairHolder(int columnCount, int spanSize) {
        // A column count of 0 or less is raised to 1, so a non-empty list always shows at least
        // one book.
        this.columnCount = Math.max(1, columnCount);
        this.spanSize = spanSize;
    }

    @Override
    public void bindViews(View view) {
        container = (LinearLayout) view.findViewById(R.id.item_hot_2_container);
    }

    @Override
    public void onBind() {
        // Clearing first keeps a reused row from stacking new cells after the old ones.
        container.removeAllViews();
        List<Book> books = getData();
        if (books == null) return;
        // With 5 books and columnCount 3, cells 0 to 2 are added and the other two books are not
        // shown.
        for (int i = 0; i < books.size() && i < columnCount; i++) {
            Book book = books.get(i);
            View cell = bookCell(container, book);
            // Without a row callback the cells are still added, but tapping them does nothing.
            if (section != null) {
                cell.setOnClickListener(new HotTripleHolder.RowClickListener(section.getStat(), book, 2, section.getCcb(), i));
            }
            container.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    /** A cell of a book: its cover over its title. */
    public static View bookCell(ViewGroup parent, Book book) {
        LinearLayout cell = new LinearLayout(parent.getContext());
        cell.setOrientation(LinearLayout.VERTICAL);
        ImageView cover = new ImageView(parent.getContext());
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cover.setImageResource(R.drawable.ic_book_default);
        // The cover is 100dp high and takes the full cell width; CENTER_CROP fills that box
        // whatever the image's shape.
        cell.addView(cover, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(parent.getContext(), 100)));
        TextView title = new TextView(parent.getContext());
        title.setSingleLine(true);
        title.setText(book.getBookTitle());
        cell.addView(title);
        // The default drawable set above shows until the loader replaces it with the book's cover.
        ImageLoaderUtil.displayBookImage(book.getBookCoverURL(), book, cover);
        int pad = DensityUtil.dip2px(parent.getContext(), 4);
        cell.setPadding(pad, pad, pad, pad);
        return cell;
    }
}
