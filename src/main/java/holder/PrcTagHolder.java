/*
 * Shows one tag from a ChannelItem3 in the preference picker and marks it as selected when its id
 * is a key of the activity's static selectedTagMap. onBindItem sets the image and the name and
 * then the mark. onRefreshView only recomputes the mark, so a change to the map appears once the
 * list asks the holder to refresh. The map is static state owned by the activity and shared by
 * every tag holder.
 */
package holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.pelverix.R;
import com.pelverix.activity.PersonalityRecommendCustomActivity;
import com.pelverix.model.ChannelItem3;

import app.ui.holder.TagCategoryInfo;
import com.pelverix.util.ImageLoaderUtil;
import viewholder.BaseViewHolder;

/** A tag to choose among reading preferences: its image and name, marked while chosen
 * (PersonalityRecommendCustomActivity.selectedTagMap holds the chosen tag ids). */
public class PrcTagHolder extends BaseViewHolder<ChannelItem3, TagCategoryInfo> {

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
        ChannelItem3 d = getItem().getData();
        java.util.Map<String, String> chosen = PersonalityRecommendCustomActivity.selectedTagMap;
        // A null map counts as nothing chosen. Only the presence of the key matters; the mapped
        // value is never read. The root view's selected state is what marks the tag.
        getRootView().setSelected(chosen != null && chosen.containsKey(d.getId()));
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
