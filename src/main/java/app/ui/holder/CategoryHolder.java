/*
 * Binds one book category row: the category name, a count line built from the item's count, and
 * separator lines whose visibility follows flags on the item. First binding and refresh both go
 * through the same bind routine, so a refreshed row is rebuilt exactly like a newly bound one.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import viewholder.BaseViewHolder;

import com.pelverix.R;
import com.pelverix.model.BookCategoryItem;

public class CategoryHolder extends BaseViewHolder<BookCategoryItem,Void> {

    TextView nameView;
    TextView countView;
    TextView lineView;
    TextView shortLineView;
    TextView topLineView;

    private final String TAG=CategoryHolder.class.getSimpleName();

    public CategoryHolder(View target, Context cnt) {
        super(target, cnt);
    }

    @Override
    protected void onInitViews(View rootView) {
        this.nameView=find(R.id.item_uc_bf_ca_list_tv_name);
        this.countView=find(R.id.item_uc_bf_ca_list_tv_desc);
        this.lineView=find(R.id.item_uc_bf_ca_list_tv_line);
        this.shortLineView=find(R.id.item_uc_bf_ca_list_tv_line_s);
        this.topLineView=find(R.id.item_uc_bf_ca_list_tv_top_line);
    }

    @Override
    protected void onBindItem() {
        bindData();
    }

    @Override
    protected void onRefreshView() {
        bindData();
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onDestroy() {
        onRecycleItem();
    }

    /**
     * Returns early while the holder has no data, so the views keep their previous content. The
     * two bottom separators are mutually exclusive: exactly one of the full line and the short
     * line is visible.
     */
    private void bindData() {
        BookCategoryItem item=getItem().getData();
        if(item==null) return;
        nameView.setText(item.getCategory().getName());
        // The count is formatted as a plain integer followed by a unit character, e.g. a count of
        // 12 gives "12" plus the unit.
        countView.setText(String.format("%d本",item.getCount()));
        if(item.isShowTopLine()){
            topLineView.setVisibility(View.VISIBLE);
        }else{
            topLineView.setVisibility(View.GONE);
        }
        if(item.isShowLine()){
            lineView.setVisibility(View.VISIBLE);
            shortLineView.setVisibility(View.GONE);
        }else{
            lineView.setVisibility(View.GONE);
            shortLineView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResetViews() {

    }

}
