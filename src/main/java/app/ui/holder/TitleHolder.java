/*
 * Binds a section title from a CommentHeader model. Any other model leaves the text as it was, and
 * refresh repeats the bind.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.model.CommentHeader;

public class TitleHolder extends BaseItemHolder
{
    private TextView titleTv;
    public TitleHolder(View view, Context context)
    {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view)
    {
        titleTv = (TextView) this.findView(R.id.item_ph_title_tv);
    }

    @Override
    protected void onBindItem()
    {
       // A model that is not a CommentHeader, including a null one, skips the whole block and
       // leaves the title text as it was.
       if (this.getItem().getModel() instanceof CommentHeader)
       {
           CommentHeader header = (CommentHeader) this.getItem().getModel();
           if (header==null)
           {
               return;
           }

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
