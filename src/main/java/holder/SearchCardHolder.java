/*
 * Shows one search-page entrance from an EntranceIcon. The views are found once, and each bind
 * loads the icon through the user-image loader and writes the title and the description.
 */
package holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.model.EntranceIcon;
import com.pelverix.util.ImageLoaderUtil;

/** An entrance card of the search page: its icon, title and description. */
public class SearchCardHolder extends BaseItemHolder2 {

    private ImageView iconImage;

    private TextView titleView;

    private TextView descView;

    public SearchCardHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        iconImage = findView(R.id.item_search_fg_card_icon);
        titleView = findView(R.id.item_search_fg_card_title);
        descView = findView(R.id.item_search_fg_card_desc);
    }

    @Override
    protected void onBindItem() {
        EntranceIcon d = (EntranceIcon) getItem().getData();
        // No default drawable is set first, so until the loader puts an image there, the icon view
        // can still show the picture from its previous item.
        ImageLoaderUtil.displayUserImage(d.getIcon(), iconImage);
        titleView.setText(d.getTitle());
        descView.setText(d.getDesc());
    }
}
