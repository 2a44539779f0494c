/*
 * Binds a reward row whose data may or may not be a UserInfo. For a UserInfo it shows the icon,
 * nickname and gold count; for any other data it clears the views, so one holder serves both kinds
 * of row.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.model.UserInfo;
import com.pelverix.util.ImageLoaderUtil;

/** A reader who rewarded a book: name, icon and gold given (a granted book shows its layout only). */
public class GrantedViewHolder extends BaseItemHolder {

    private ImageView iconImage;

    private TextView nameView;

    private TextView goldView;

    public GrantedViewHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        iconImage = findView(R.id.item_special_book_granted_icon);
        nameView = findView(R.id.item_special_book_granted_name);
        goldView = findView(R.id.item_special_book_granted_gold);
    }

    @Override
    protected void onBindItem() {
        Object d = getItem().getData();
        // Each line checks instanceof instead of casting, so data that is not a UserInfo passes a
        // null URL and empty texts; a gold count of 30 shows "30金豆".
        ImageLoaderUtil.displayUserImage(d instanceof UserInfo ? ((UserInfo) d).getUserIconUrl() : null, iconImage);
        nameView.setText(d instanceof UserInfo ? ((UserInfo) d).getNickName() : "");
        goldView.setText(d instanceof UserInfo ? ((UserInfo) d).getGoldNum() + "金豆" : "");
    }
}
