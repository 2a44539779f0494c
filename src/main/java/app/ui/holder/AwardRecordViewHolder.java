/*
 * List row for one gift award. onInitViews looks up the four views once, and onBindItem fills them
 * from the item's GiftAward each time the row is bound.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.model.GiftAward;
import com.pelverix.util.ImageLoaderUtil;

/** A gift given to a book: the gift's icon and name, who gave it and when. */
public class AwardRecordViewHolder extends BaseItemHolder {

    private ImageView iconImage;

    private TextView nameView;

    private TextView userView;

    private TextView timeView;

    public AwardRecordViewHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        iconImage = findView(R.id.item_award_record_layout_icon);
        nameView = findView(R.id.item_award_record_layout_name);
        userView = findView(R.id.item_award_record_layout_user);
        timeView = findView(R.id.item_award_record_layout_time);
    }

    @Override
    protected void onBindItem() {
        // The data must be a GiftAward; any other type fails on this cast.
        GiftAward d = (GiftAward) getItem().getData();
        // The gift icon is loaded through the user-image path, with no default drawable set first.
        ImageLoaderUtil.displayUserImage(d.getGiftIcon(), iconImage);
        nameView.setText(d.getGiftName());
        userView.setText(d.getNickName());
        // The award time is shown exactly as the model returns it, with no formatting here.
        timeView.setText(d.getAwardTime());
    }
}
