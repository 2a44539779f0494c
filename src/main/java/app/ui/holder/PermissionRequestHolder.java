/*
 * Shows one title line taken from a CommentHeader model. Any other model type leaves the title as
 * it was, and refresh repeats the bind.
 */
package app.ui.holder;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.model.CommentHeader;

public class PermissionRequestHolder extends BaseItemHolder2
{
    private AppCompatTextView titleTv;

    public PermissionRequestHolder(View view, Context context)
    {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view)
    {
        titleTv = (AppCompatTextView) findView(R.id.item_permission_request_title_tv);
    }

    @Override
    protected void onBindItem()
    {
        // instanceof is false for a null model, so a null model also leaves the title unchanged.
        if (this.getItem().getModel() instanceof CommentHeader)
        {
            CommentHeader header = (CommentHeader) this.getItem().getModel();
            titleTv.setText(header.getStr());
        }
    }

    @Override
    protected void onRecycleItem()
    {

    }

    @Override
    protected void onRefreshView()
    {
        onBindItem();
    }

    @Override
    protected void onDestroy()
    {

    }
}
