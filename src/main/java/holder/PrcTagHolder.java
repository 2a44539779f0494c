package holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.pelverix.R;
import com.pelverix.model.ChannelItem3;
import com.pelverix.util.ImageLoaderUtil;
import viewholder.BaseViewHolder;

/** A category to choose among preferences: its name and image, marked when chosen. */
public class PrcTagHolder extends BaseViewHolder<ChannelItem3, PrcTagExtra> {

    private ImageView imgImage;

    private TextView nameView;

    public PrcTagHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        imgImage = find(R.id.item_pr_custom_grid_img);
        nameView = find(R.id.item_pr_custom_grid_name);
    }

    @Override
    protected void onBindItem() {
        ChannelItem3 d = getItem().getData();
        imgImage.setImageResource(R.drawable.ic_book_default);
        ImageLoaderUtil.displayPublicImage(d.getImg(), imgImage, R.drawable.ic_book_default);
        nameView.setText(d.getName());
        show();
    }

    @Override
    protected void onRefreshView() {
        show();
    }

    private void show() {
        PrcTagExtra s = getItem().getState();
        getRootView().setSelected(s != null && s.isSelected());
    }

    @Override
    protected void onRecycleItem() {
    }

    @Override
    protected void onResetViews() {
    }

    @Override
    protected void onDestroy() {
    }
}
