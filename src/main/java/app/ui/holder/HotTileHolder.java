package app.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoaderUtil;

/** A small row of one book: cover, title and author; a tap reports the book to the row's callback (type 8). */
public class HotTileHolder extends HotItemHolder<Book> {

    private ImageView coverView;

    private TextView titleView;

    private TextView authorView;

    private TextView introView;

    @Override
    public void bindViews(View view) {
        coverView = (ImageView) view.findViewById(R.id.item_hot_8_cover);
        titleView = (TextView) view.findViewById(R.id.item_hot_8_title);
        authorView = (TextView) view.findViewById(R.id.item_hot_8_author);
        introView = (TextView) view.findViewById(R.id.item_hot_8_intro);
    }

    @Override
    public void onBind() {
        Book book = getData();
        if (book == null) return;
        titleView.setText(book.getBookTitle());
        authorView.setText(book.getBookAuthor());
        introView.setText(book.getBookIntre());
        introView.setVisibility(View.GONE);
    }

    @Override
    public void bindEvent() {
        Book book = getData();
        if (book == null || section == null) return;
        getRootView().setOnClickListener(new HotTripleHolder.RowClickListener(section.getStat(), book, 0, section.getCcb(), getIndex()));
    }

    @Override
    public void loadImages() {
        Book book = getData();
        if (coverView == null || book == null) return;
        coverView.setImageResource(R.drawable.ic_book_default);
        ImageLoaderUtil.displayBookImage(book.getBookCoverURL(), book, coverView);
    }
}
