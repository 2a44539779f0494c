/*
 * Shows one book of a private library from a Book, with a remove button whose visibility is fixed
 * for each holder by the editable flag given at construction. A tap on that button goes through
 * onClick to the bound item's dispatchClick with the holder's position, so the list's listener
 * decides what removal does.
 */
package holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoaderUtil;

/** A book of a user's private library: cover, title and author; when editable, its remove button tells the row's listener. */
public class PrivateLibraryHolder extends BaseItemHolder2 implements View.OnClickListener {

    /**
     * Fixed at construction and read only in onInitViews, so a holder cannot switch between edit
     * and view modes.
     */
    private final boolean editable;

    private ImageView coverView;

    private TextView titleView;

    private TextView authorView;

    private TextView removeButton;

    public PrivateLibraryHolder(View view, Context context, boolean editable) {
        super(view, context);
        this.editable = editable;
    }

    @Override
    protected void onInitViews(View view) {
        coverView = findView(R.id.item_private_library_cover);
        titleView = findView(R.id.item_private_library_title);
        authorView = findView(R.id.item_private_library_author);
        removeButton = findView(R.id.item_private_library_remove);
        removeButton.setText("移除");
        removeButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        // The listener is attached even when the button is hidden; a view set to View.GONE gets no
        // taps.
        removeButton.setOnClickListener(this);
    }

    @Override
    protected void onBindItem() {
        Book book = (Book) getItem().getData();
        titleView.setText(book.getTitle());
        authorView.setText(book.getAuthor());
        coverView.setImageResource(R.drawable.ic_book_default);
        ImageLoaderUtil.displayBookCover(book.getImg(), coverView);
    }

    @Override
    public void onClick(View v) {
        // The tapped view is passed on so that a listener can tell this button apart from other
        // clicks on the same item.
        getItem().dispatchClick(v, getPosition());
    }
}
