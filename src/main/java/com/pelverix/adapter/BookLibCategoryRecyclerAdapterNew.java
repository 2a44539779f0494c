/*
 * Book library category adapter that mixes body rows and two picture styles in one recycler grid.
 * getLayoutId chooses a layout for each item, and the span lookup set on attach reads the same
 * layout to decide row width. createViewHolder turns the layout of a view type into its holder and
 * hands each holder the current category id.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.ah.NewRecyclerViewAdapter;
import com.pelverix.model.BookCategory;
import com.pelverix.model.CategoryItem;

import java.util.Set;

import app.ui.holder.BookBodyViewHolder;
import app.ui.holder.BookPicViewHolder;
import app.ui.holder.BookSinglePicViewHolder;

public class BookLibCategoryRecyclerAdapterNew extends NewRecyclerViewAdapter<BaseItemHolder2>
{
    /**
     * Category id given to each holder when it is created. Holders made before setCategoryId keep
     * the value they were given, so set it before rows are built.
     */
    private String categoryId;

    public BookLibCategoryRecyclerAdapterNew setCategoryId(String categoryId)
    {
        this.categoryId = categoryId;
        return this;
    }

    public BookLibCategoryRecyclerAdapterNew(Context context)
    {
        super(context);
    }

    @Override
    protected int getLayoutId(Object bean, Set<Integer> add, int viewType)
    {
        // CategoryItem needs a per-item check because both picture layouts are registered for it:
        // isSinglePic true gives the single-picture layout and false gives the pic layout.
        // BookCategory gets the body layout, and other beans use the base rule.
        if (bean instanceof CategoryItem)
        {
            if (((CategoryItem) bean).isSinglePic()) return R.layout.item_fg_book_library_singlepic_list;
            return R.layout.item_fg_book_library_pic_list;
        }

        if (bean instanceof BookCategory) return R.layout.item_fg_book_library_body_list;

        return super.getLayoutId(bean, add, viewType);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager)
        {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            // single-picture items span the whole row, the rest take one cell
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
            {
                @Override
                public int getSpanSize(int p)
                {
                    // Positions past the item count take the whole row. For example, with a span
                    // count of 3, a single-picture item returns 3 and any other item returns 1.
                    if (p >= getItemCount()) return gridManager.getSpanCount();
                    return getLayoutIdAt(p) == R.layout.item_fg_book_library_singlepic_list ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    protected void initViewTypes()
    {
        addViewType(BookCategory.class, R.layout.item_fg_book_library_body_list);
        addViewType(CategoryItem.class, R.layout.item_fg_book_library_singlepic_list);
        addViewType(CategoryItem.class, R.layout.item_fg_book_library_pic_list);
    }

    @Override
    protected BaseItemHolder2 createViewHolder(View convertView, Context mContext, int type)
    {
        BaseItemHolder2 result = null;
        int lid = getLayoutIdOfType(type);
        switch (lid)
        {
            // A layout with no case here leaves result null.
            case R.layout.item_fg_book_library_pic_list:
                result = new BookPicViewHolder(convertView, mContext).setCategoryId(this.categoryId);
                break;
            case R.layout.item_fg_book_library_body_list:
                result = new BookBodyViewHolder(convertView, mContext).setCategoryId(this.categoryId);
                break;
            case R.layout.item_fg_book_library_singlepic_list:
                result = new BookSinglePicViewHolder(convertView, mContext).setCategoryId(this.categoryId);
                break;
        }
        return result;
    }

    @Override
    protected void onDestroy()
    {

    }


}
