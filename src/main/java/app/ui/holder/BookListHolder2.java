/*
 * Binds a ListBook into a book list row: onBindItem fills title, author, description, first tag
 * and optional first category, then loads the cover through the image loader with a default
 * drawable as fallback. The read button is looked up only if the layout has it, and its click
 * starts either the reading screen or the details screen depending on whether the book is online.
 * The showCategory flag is read at bind time, so it must be set before the item is bound to take
 * effect.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.ApiClient;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.util.ImageLoaderUtil;
import entity.ListBook;
import kit.DensityUtil;
import kit.StringUtil;

import java.util.List;

public class BookListHolder2 extends BaseItemHolder implements View.OnClickListener {

    private static int coverWidth = 0;

    ImageView cover;

    TextView title;

    TextView author;

    TextView desc;

    CheckBox selectBox;

    TextView tagView;

    TextView categoryView;

    TextView readButton;

    private boolean showCategory = true;

    /**
     * Takes effect on the next bind; an already bound row keeps its current category visibility.
     */
    public void setShowCategory(boolean showCategory){
        this.showCategory =showCategory;
    }

    public BookListHolder2(View convertView, Context context) {
        super(convertView, context);
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void initViews(View convertView) {
        cover = (ImageView) find(R.id.item_book_list_iv);
        title = (TextView) find(R.id.item_book_list_title);
        author = (TextView) find(R.id.item_book_list_author);
        desc = (TextView) find(R.id.item_book_list_desc);
        selectBox = (CheckBox) find(R.id.item_book_list_cb);
        tagView = (TextView) find(R.id.item_book_list_tag_first);
        categoryView = (TextView) find(R.id.item_book_list_category_name);

        // The selection checkbox is hidden in every row this holder binds, and nothing in this
        // holder shows it again.
        selectBox.setVisibility(View.GONE);

        // The read button only exists in some layouts
        TextView button=(TextView) find(R.id.item_cell_common_to_read_tv);
        readButton=button;
        if(readButton!=null){
            readButton.setOnClickListener(this);
        }
    }

    @Override
    protected void onBindItem() {
        bindInfo();
        loadCover();
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    public void onClick(View view) {
        // The book is read from the current item at click time, so a recycled row opens the book
        // it now shows; a null book makes the click do nothing.
        if(view==readButton){
            ListBook book = (ListBook) getItem().getData();
            if(book==null){
                return;
            }
            if(book.isOnLineBook()){
                readButton.getContext().startActivity(BookReadingActivityNew.createIntentByBookId2(readButton.getContext(), book.getId()));
            }else {
                // Books that are not online open the details screen with their id, their title and
                // this class's simple name.
                readButton.getContext().startActivity(BookDetailsActivity.buildBookIntent(readButton.getContext(), book.getId(),book.getTitle(),BookListHolder2.class.getSimpleName()));
            }
        }
    }

    @Override
    protected void onRefreshView() {

    }

    private void bindInfo() {
        ListBook book = (ListBook) getItem().getData();
        title.setText(book.getTitle());
        author.setText(book.getAuthor());
        desc.setText(book.getDesc());
        // Only the first tag is shown; a null or empty list, or an empty first entry, hides the
        // tag view.
        String tag = "";
        List<String> tags = book.getTags();
        if (tags != null && tags.size() > 0) {
            tag = tags.get(0);
        }
        if (StringUtil.isNotEmpty(tag)) {
            tagView.setText(tag);
            // Visibility is set back explicitly because a recycled row may have hidden the view
            // for a previous book.
            if (tagView.getVisibility() != View.VISIBLE) {
                tagView.setVisibility(View.VISIBLE);
            }
        } else {
            tagView.setVisibility(View.GONE);
        }
        if(showCategory){
            String category = "";
            List<String> categories = book.getCategories();
            if (categories != null && categories.size() > 0) {
                category = categories.get(0);
            }
            if (StringUtil.isNotEmpty(category)) {
                categoryView.setText(category);
                if (categoryView.getVisibility() != View.VISIBLE) {
                    categoryView.setVisibility(View.VISIBLE);
                }
            } else {
                categoryView.setVisibility(View.GONE);
            }
        }else {
            // With categories turned off the view is hidden even if the book has categories.
            categoryView.setVisibility(View.GONE);
        }

    }

    private void loadCover() {
        if (coverWidth == 0)
            coverWidth = DensityUtil.dip2px(getMyContext(), 80);
        ListBook book = (ListBook) getItem().getData();
        // A null or whitespace-only image path shows the default cover without calling the loader.
        // Any other path is turned into a CDN URL first, and an exception there or in the loader
        // also falls back to the default.
        if (book.getImg() == null || book.getImg().trim().length() == 0) {
            cover.setImageResource(R.drawable.ic_book_default);
        } else {
            try {
                ImageLoaderUtil.displayBookImage(ApiClient.getCdnUrl(book.getImg()), book, cover);
            } catch (Exception e) {
                cover.setImageResource(R.drawable.ic_book_default);
            }
        }
    }

}
