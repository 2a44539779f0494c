/*
 * An item holder whose hooks all do nothing. A row bound to it shows its inflated layout unchanged
 * and keeps no state of its own.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;

import com.pelverix.base.BaseItemHolder;

public class PlaceholderHolder2 extends BaseItemHolder
{
    public PlaceholderHolder2(View view, Context context)
    {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view)
    {

    }

    @Override
    protected void onBindItem()
    {

    }

    @Override
    protected void onRecycleItem()
    {

    }

    @Override
    protected void onRefreshView()
    {

    }

    @Override
    protected void onDestroy()
    {

    }
}
