package app.ui.holder;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoaderUtil;

/** A large card of one book: cover, title, author and intro; a tap reports the book to the row's callback (type 4). */
public class ActivityUtils extends HotItemHolder<Book> {

    private ImageView coverView;

    private TextView titleView;

    private TextView authorView;

    private TextView introView;

    @Override
    public void bindViews(View view) {
        coverView = (ImageView) view.findViewById(R.id.item_hot_4_cover);
        titleView = (TextView) view.findViewById(R.id.item_hot_4_title);
        authorView = (TextView) view.findViewById(R.id.item_hot_4_author);
        introView = (TextView) view.findViewById(R.id.item_hot_4_intro);
    }

    @Override
    public void onBind() {
        Book book = getData();
        if (book == null) return;
        titleView.setText(book.getBookTitle());
        authorView.setText(book.getBookAuthor());
        introView.setText(book.getBookIntre());
        introView.setVisibility(View.VISIBLE);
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

    /** The activity that the view's context is, or wraps; null when there is none. */
    public static Activity getActivity(View view) {
        Context c = view == null ? null : view.getContext();
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    public static Activity findActivity(View view) {
        return getActivity(view);
    }
}
