package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.ah3.BaseListHolder;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.util.ImageLoaderUtil;

import holder.ShelfState;

/**
 * A shelf row: a book (cover, title, author) or a group (its name), the "add books" tile for the
 * book whose id is DEFAULT, and in edit mode a check mark telling whether the row is selected.
 * The cover is coverHeight pixels high. A rebind of the same row shows its state again.
 */
public class BookShelfHolder extends BaseListHolder {

    private final int coverHeight;

    private String holderId;

    private ImageView coverView;

    private TextView titleView;

    private TextView authorView;

    private ImageView checkView;

    public BookShelfHolder(View view, Context context, int coverHeight) {
        super(view, context);
        this.coverHeight = coverHeight;
    }

    /** Names this holder (for logs); returns it. */
    public BookShelfHolder setHolderId(String holderId) {
        this.holderId = holderId;
        return this;
    }

    public String getHolderId() {
        return holderId;
    }

    @Override
    protected void bindViews(View rootView) {
        coverView = findView(R.id.item_bs_normal_cover);
        titleView = findView(R.id.item_bs_normal_title);
        authorView = findView(R.id.item_bs_normal_author);
        checkView = findView(R.id.item_bs_normal_check);
        ViewGroup.LayoutParams lp = coverView.getLayoutParams();
        lp.height = coverHeight;
        lp.width = coverHeight * 3 / 4;
        coverView.setLayoutParams(lp);
    }

    @Override
    protected void bindData() {
        Object data = getListItem().getData();
        coverView.setImageResource(R.drawable.ic_book_default);
        if (data instanceof Book) {
            Book book = (Book) data;
            if ("DEFAULT".equals(book.getBookID())) {
                titleView.setText("添加书籍");
                authorView.setText("");
            } else {
                titleView.setText(book.getBookTitle());
                authorView.setText(book.getBookAuthor());
                ImageLoaderUtil.displayBookImage(book.getBookCoverURL(), book, coverView);
            }
        } else if (data instanceof BookGroup) {
            titleView.setText(((BookGroup) data).getGroupName());
            authorView.setText("分组");
        }
        showState();
    }

    @Override
    protected void refresh() {
        showState();
    }

    private void showState() {
        ShelfState state = (ShelfState) getListItem().getState();
        Object data = getListItem().getData();
        boolean addTile = data instanceof Book && "DEFAULT".equals(((Book) data).getBookID());
        if (state == null || !state.isEditMode() || addTile) {
            checkView.setVisibility(View.GONE);
            return;
        }
        checkView.setVisibility(View.VISIBLE);
        checkView.setImageResource(state.isSelected() ? R.drawable.cb_checked : R.drawable.cb_normal);
    }

    /** Whether the check mark shows the row as selected now. */
    public boolean isShownSelected() {
        ShelfState state = (ShelfState) getListItem().getState();
        return checkView.getVisibility() == View.VISIBLE && state.isSelected();
    }
}
