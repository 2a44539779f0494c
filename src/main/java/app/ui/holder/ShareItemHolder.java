/*
 * Binds a ShareTarget into a share option cell by setting its icon resource and label text; a
 * refresh repeats the bind, and destroy drops the label reference.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import viewholder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.ShareTarget;

public class ShareItemHolder extends BaseViewHolder<ShareTarget, Void> {

    ImageView icon;

    TextView label;

    public ShareItemHolder(View convertView, Context context) {
        super(convertView, context);
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onInitViews(View convertView) {
        icon = (ImageView) find(R.id.item_tc_share_iv);
        label = (TextView) find(R.id.item_tc_share_tv);
    }

    @Override
    protected void onBindItem() {
        ShareTarget target = getItem().getData();
        // getImgId is used as a drawable resource id, so it must name a valid resource.
        icon.setImageResource(target.getImgId());
        label.setText(target.getText());
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        onBindItem();
    }

    @Override
    protected void onDestroy() {
        label = null;
    }
}
