/*
 * Shows one static data line from a DataLineItem: a title, a description under it and an icon
 * given by a drawable resource id. Binding casts the item data without a type check, so every item
 * given to this holder must carry a DataLineItem. The refresh, recycle and destroy hooks do
 * nothing.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.DataLineItem;

public class DataLineHolder extends com.pelverix.base.BaseItemHolder {

    private TextView titleText;

    private TextView titleDescText;

    private ImageView imageView;

    public DataLineHolder(View itemView, Context myContext) {
        super(itemView, myContext);
    }

    @Override
    protected void onInitViews(View root) {
        titleText = (TextView) findView(R.id.item_data_line_title);
        titleDescText = (TextView) findView(R.id.item_data_line_title_desc);
        imageView = (ImageView) findView(R.id.item_data_line_img);
    }

    @Override
    protected void onBindItem() {
        DataLineItem dataLineItem = (DataLineItem) getItem().getData();
        titleText.setText(dataLineItem.getTitle());
        titleDescText.setText(dataLineItem.getTitleDesc());
        // getImgId must be a valid drawable resource id, since it goes straight to
        // setImageResource.
        imageView.setImageResource(dataLineItem.getImgId());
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
