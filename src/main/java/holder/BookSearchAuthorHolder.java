/*
 * Shows an author found by the search. The icon, name and intro views are found once at init, and
 * on each bind they are filled from the row's AuthorInfo.
 */
package holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.model.AuthorInfo;
import com.pelverix.util.ImageLoaderUtil;

/** An author found by the search: icon, name and intro. */
public class BookSearchAuthorHolder extends BaseItemHolder {

    private ImageView iconView;

    private TextView nameView;

    private TextView introView;

    public BookSearchAuthorHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        iconView = findView(R.id.item_book_search_author_icon);
        nameView = findView(R.id.item_book_search_author_name);
        introView = findView(R.id.item_book_search_author_intro);
    }

    @Override
    protected void onBindItem() {
        // The row's data must be an AuthorInfo; any other type fails this cast.
        AuthorInfo author = (AuthorInfo) getItem().getData();
        nameView.setText(author.getAuthor());
        introView.setText(author.getIntro());
        // The icon is loaded with the user-image loader, not the public-image loader used for book
        // pictures.
        ImageLoaderUtil.displayUserImage(author.getIcon(), iconView);
    }
}
