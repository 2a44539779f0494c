/*
 * Shows a book cover and title in the share-book grid, accepting either a BookEntry or a Book as
 * data. The cover is reset to the default first. Each branch then sets the title and loads the
 * cover from a CDN URL only when a non-blank image path exists.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.ApiClient;
import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoaderUtil;

import entity.BookEntry;

public class ShareBookHolder extends com.pelverix.base.BaseItemHolder2 {

    ImageView coverImage;

    TextView titleText;

    public ShareBookHolder(View itemView, Context myContext) {
        super(itemView, myContext);

    }

    @Override
    protected void onInitViews(View root) {
        this.coverImage = (ImageView) findView(R.id.item_group_share_book_iv);
        this.titleText = (TextView) findView(R.id.item_group_share_book_title);
    }

    @Override
    protected void onBindItem() {
        Object target = getItem().getData();
        // Reset first so a reused row without an image path shows the default cover instead of the
        // previous book's.
        this.coverImage.setImageResource(R.drawable.ic_book_default);
        if (target instanceof BookEntry) {
            BookEntry bookEntry = (BookEntry) target;
            this.titleText.setText(bookEntry.getTitle());
            // A null or whitespace-only path keeps the default cover.
            if (bookEntry.getImg() != null && bookEntry.getImg().trim().length() > 0) {
                String url = null;
                try {
                    url = ApiClient.getCdnUrl(bookEntry.getImg());
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
                ImageLoaderUtil.displayBookImage(url, bookEntry, this.coverImage);
            }
        } else if (target instanceof Book) {
            Book book = (Book) target;
            this.titleText.setText(book.getBookTitle());
            // A Book uses its generic cover URL field, with the same blank check and CDN handling
            // as a BookEntry.
            if (book.getGenericBookCoverURL() != null && book.getGenericBookCoverURL().trim().length() > 0) {
                String url = null;
                try {
                    url = ApiClient.getCdnUrl(book.getGenericBookCoverURL());
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
                ImageLoaderUtil.displayBookImage(url, book, this.coverImage);
            }
        }
    }

    @Override
    protected void onRecycleItem() {
    }

    @Override
    protected void onRefreshView() {
    }

    @Override
    protected void onDestroy() {
    }
}
