/*
 * Grid cell for a category: each bind resets the image to the default drawable, then loads the
 * ChannelItem3's image and shows its name.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.model.ChannelItem3;
import com.pelverix.util.ImageLoaderUtil;

/** A category of the library grid: its image and name. */
public class CategoryGridViewHolder extends BaseItemHolder {

    private ImageView imgImage;

    private TextView nameView;

    public CategoryGridViewHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        imgImage = findView(R.id.item_fg_book_lib_classify_grid_img);
        nameView = findView(R.id.item_fg_book_lib_classify_grid_name);
    }

    @Override
    protected void onBindItem() {
        // The data is type-checked rather than cast, so an item of another type binds without
        // throwing.
        Object d = getItem().getData();
        imgImage.setImageResource(R.drawable.ic_book_default);
        // For data that is not a ChannelItem3, a null URL is passed to the loader and the name
        // line below is left empty.
        ImageLoaderUtil.displayPublicImage(d instanceof ChannelItem3 ? ((ChannelItem3) d).getImg() : null, imgImage, R.drawable.ic_book_default);
        nameView.setText(d instanceof ChannelItem3 ? ((ChannelItem3) d).getName() : "");
    }
}
