/*
 * Renders mixed search results: recommendation lists, authors, category tags, banners, headers,
 * dividers, books, user pages and native ads. getLayoutId picks each row's layout from its data,
 * choosing among several layouts where one class has more than one. createViewHolder then picks
 * the binder by data class. Book rows and SearchBanner rows vary by their own fields, namely the
 * cartoon flag, subscript and score for books, and the type value for banners.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.ah.NewBaseViewAdapter;
import com.pelverix.model.AuthorInfo;
import com.pelverix.model.BookItemList;
import com.pelverix.model.CategoryTag;
import com.pelverix.model.DividerItem;
import com.pelverix.model.HeaderItem;
import com.pelverix.model.SearchBanner;
import com.pelverix.model.UserPage;
import com.yq.adt.NativeAdResponse;

import java.util.Set;

import com.pelverix.model.Book;
import holder.BookSearchAdvHolder;
import holder.BookSearchAuthorHolder;
import holder.BookSearchBanner2Holder;
import holder.BookSearchBannerHolder;
import holder.BookSearchBookHolder;
import holder.BookSearchCategoryHolder;
import holder.BookSearchDefaultHolder;
import holder.BookSearchFriendHolder;
import app.ui.holder.EmptyHolder;
import app.ui.holder.PlaceholderHolder;

public class NewBookListSearchAdapter extends NewBaseViewAdapter {
    public NewBookListSearchAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        // SearchBanner is registered with two layouts and Book with six; getLayoutId below returns
        // which of these a given row uses.
        addViewType(BookItemList.class, R.layout.item_book_search_recommend);
        addViewType(AuthorInfo.class, R.layout.item_book_search_author);
        addViewType(CategoryTag.class, R.layout.item_book_search_category_tag);
        addViewType(SearchBanner.class, R.layout.item_book_search_banner);
        addViewType(SearchBanner.class, R.layout.item_book_search_banner2);
        addViewType(HeaderItem.class, R.layout.item_hot_5);
        addViewType(DividerItem.class, R.layout.item_hot_7);
        addViewType(Book.class, R.layout.item_book_list_search);
        addViewType(Book.class, R.layout.item_book_list_search_vip);
        addViewType(Book.class, R.layout.item_book_list_search_cartoon);
        addViewType(Book.class, R.layout.item_book_list_search_vip_cartoon);
        addViewType(Book.class, R.layout.item_book_list_search_free);
        addViewType(Book.class, R.layout.item_book_list_search_free_cartoon);
        addViewType(UserPage.class, R.layout.item_book_search_friend);
        addViewType(NativeAdResponse.class, R.layout.item_book_search_adv_layout);
    }

    @Override
    protected BaseItemHolder createViewHolder(View view, Context context, int viewType, Object data) {
        if (data instanceof BookItemList) {
            return new BookSearchBookHolder(view, context);
        } else if (data instanceof AuthorInfo) {
            return new BookSearchAuthorHolder(view, context);
        } else if (data instanceof CategoryTag) {
            return new BookSearchCategoryHolder(view, context);
        } else if (data instanceof SearchBanner) {
            // Type 1 banners get the first banner holder and any other type value gets the second,
            // matching the layout getLayoutId returns for the same banner.
            if (((SearchBanner) data).getType()==1){
                return new BookSearchBannerHolder(view, context);
            }else{
                return new BookSearchBanner2Holder(view, context);
            }
        } else if (data instanceof HeaderItem) {
            // Header rows use a placeholder holder and divider rows an empty one, since those
            // layouts carry no data to bind.
            return new PlaceholderHolder(view,context);
        } else if (data instanceof DividerItem) {
            return new EmptyHolder(view,context);
        } else if (data instanceof UserPage) {
            return new BookSearchFriendHolder(view, context);
        } else if (data instanceof NativeAdResponse) {
            return new BookSearchAdvHolder(view, context);
        }
        // Book rows land here because Book is not tested above, as does any unlisted type.
        return new BookSearchDefaultHolder(view, context);
    }

    @Override
    protected int getLayoutId(Object data, Set<Integer> viewTypes) {
        if (data instanceof Book) {
            Book book = (Book) data;
            // The cartoon test runs first, so a cartoon book with subscript 200 still gets the
            // cartoon layout, not the VIP one.
            if (book.isCartoonBook()){
                return R.layout.item_book_list_search_cartoon;
            }
            // Subscript 3 or a score of exactly 0.0 selects the free layout; a book with subscript
            // 200 and score 0.0 is therefore free, not VIP, because this test comes first.
            if (book.getSubscript() == 3 || book.getBookScore() == 0.0f){
                return R.layout.item_book_list_search_free;
            }else if (book.getSubscript() == 200){
                return R.layout.item_book_list_search_vip;
            }
        }else if(data instanceof SearchBanner){
            if (((SearchBanner) data).getType()==1){
                return R.layout.item_book_search_banner;
            }else{
                return R.layout.item_book_search_banner2;
            }
        }
        // Books matching no test above, for example subscript 0 with score 4.5, use the plain
        // search layout; data of any other type also gets this id.
        return R.layout.item_book_list_search;
    }

    @Override
    protected void onDestroy() {

    }
}
