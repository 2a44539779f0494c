/*
 * Binds one row of a numbered book list. When the item value is a Book, onBindItem shows the
 * book's title in descView and a one-based rank in indicatorView.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;

import com.pelverix.model.Book;

public class VipCardTypeHolder  extends BaseItemHolder
{
    TextView indicatorView;
    TextView descView;
    public VipCardTypeHolder(View convertView, Context mContext)
    {
        super(convertView, mContext);
    }

    @Override
    protected void onRecycleItem() {
    }

    @Override
    protected void initViews(View convertView) {
        indicatorView=(TextView)findItemView(R.id.item_vip_card_type2_indicator);
        descView=(TextView)findItemView(R.id.item_vip_card_type2_desc);
    }

    @Override
    protected void onBindItem() {
        Object o=getHolderItem().getValue();

        // An item whose value is not a Book leaves both views holding the text from their last
        // bind.
        if(o instanceof Book)
        {
            Book book=(Book)o;
            descView.setText(book.getTitle());
            // Item positions start at zero, so the first row reads "1" and the sixth reads "6".
            indicatorView.setText((getItemPosition()+1)+"");
        }
    }

    @Override
    protected void onRefreshView() {

    }

    @Override
    protected void onDestroy() {

    }
}
