/*
 * Shows one share target as an icon resource plus a label; a refresh simply runs the full bind
 * again.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import viewholder.BaseViewHolder;

import com.pelverix.R;
import com.pelverix.model.ShareTarget;

public class ShareHolder extends BaseViewHolder<ShareTarget,Void> {

    ImageView iconView;
    TextView textView;

    public ShareHolder(View target, Context cnt) {
        super(target, cnt);
    }

    @Override
    protected void onInitViews(View rootView) {
        iconView = find(R.id.item_share_iv);
        textView = find(R.id.item_share_tv);
    }

    @Override
    protected void onBindItem() {
        // The data is used without a null check, so the item must carry a ShareTarget before it is
        // bound.
        ShareTarget st=getItem().getData();
        iconView.setImageResource(st.getImgId());
        textView.setText(st.getText());
    }

    @Override
    protected void onRefreshView() {
        onBindItem();
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onDestroy() {
        this.textView=null;
    }

    @Override
    protected void onResetViews() {

    }

}
